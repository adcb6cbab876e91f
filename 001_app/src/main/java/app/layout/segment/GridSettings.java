/*
 * Configures a partitioned layout from a grid size and an aspect ratio. The constructor installs a
 * BetweennessPartitionFinder, a compact SegmentLayouter core, a Flags3 post-processor and a
 * LabelLayouter2 finalizer. The two setters then push derived values into whichever of these parts
 * are still installed.
 */
package app.layout.segment;

import app.geom.Size;
import app.layout2.EdgeLabelPlacer;
import app.layout.Flags3;
import app.layout.GridAware;
import app.layout2.LabelLayouter;
import app.layout2.LabelLayouter2;
import app.layout.BetweennessPartitionFinder;
import app.layout2.PartitionedLayout;
import app.layout.grid.model.Bounds;

public class GridSettings extends PartitionedLayout
{
    double aspectRatio;
    int gridSize;
    int innerGridSize;
    int outerGridSize;

    public GridSettings()
    {
        setPartitionFinder(new BetweennessPartitionFinder());
        SegmentLayouter sl = new SegmentLayouter();
        sl.setCompact(true);
        sl.setDirection((byte) 3);
        setCoreLayouter(sl);
        setPostProcessor(new Flags3());
        setFinalizer(new LabelLayouter2());
        // These calls must come after the parts are set, since the setters only update parts they
        // find through the getters.
        setAspectRatio(1);
        setGridSize(20);
    }

    public int getGridSize()
    {
        return gridSize;
    }

    public void setGridSize(int gridSize)
    {
        if (gridSize < 1) throw new IllegalArgumentException("Illegal value for grid size: " + gridSize);
        this.gridSize = gridSize;
        if (getCoreLayouter() instanceof SegmentLayouter) ((SegmentLayouter) getCoreLayouter()).setGridSize(gridSize);
        if (getPostProcessor() instanceof Flags3)
        {
            Flags3 fg = ((Flags3) getPostProcessor());
            // Outer size is twice the grid and inner size is the grid itself, e.g. 40 and 20 for
            // the default of 20.
            fg.getSettings().setOuterSize(2 * gridSize);
            fg.getSettings().setInnerSize(gridSize);
        }
        EdgeLabelPlacer elp = getFinalizer();
        if (elp instanceof GridAware)
        {
            GridAware gl = (GridAware) elp;
            gl.getGridBounds().setBounds(new Bounds(0, 0, gridSize));
            if (!SegmentLayouter.strict) return;
        }
        if (elp instanceof LabelLayouter)
        {
            LabelLayouter ll = (LabelLayouter) elp;
            // Half the grid, rounded down by integer division and capped at 20: grid 20 gives 10,
            // grid 45 gives 20, grid 1 gives 0.
            ll.getRegistry().setSpacing(Math.min(20, gridSize / 2));
            if (!SegmentLayouter.strict) return;
        }
        if (elp instanceof LabelLayouter2)
        {
            ((LabelLayouter2) elp).setMargin(0.125);
        }
    }

    public double getAspectRatio()
    {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio)
    {
        if (aspectRatio <= 0) throw new IllegalArgumentException("Aspect ratio must be greater than zero: " + aspectRatio);
        this.aspectRatio = aspectRatio;
        // Example: a ratio of 1.5 sets a range of 1.5 by 1.
        if (getPostProcessor() instanceof Flags3) ((Flags3) getPostProcessor()).getSettings().setRange(new Size(aspectRatio, 1));
        if (getFinalizer() instanceof LabelLayouter2) ((LabelLayouter2) getFinalizer()).setMargin(0.125);
    }
}
