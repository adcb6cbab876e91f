package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class PlacementStrategy {

    public static final PlacementStrategy ROW_PLACER = new RowPlacer();
    public static final PlacementStrategy ALIGN_BOTTOM = new BottomPlacer();
    public static final PlacementStrategy ALIGN_CENTER = new CenterPlacer();
    public static final PlacementStrategy ALIGN_LEFT = new GraphicsHints();
    public static final PlacementStrategy ALIGN_RIGHT = new NodePosition();
    public static final PlacementStrategy ALIGN_MIDDLE = new MiddlePlacer();
    public static final PlacementStrategy ALIGN_JUSTIFY = new ChildFilter();
    static final PlacementStrategy ALIGN_NONE = new FeatureFlags();

    /**
     * ALIGN_BOTTOM and ALIGN_NONE are not in this list.
     */
    public static final PlacementStrategy ALL[] = {
        ROW_PLACER, ALIGN_JUSTIFY, ALIGN_CENTER,
        ALIGN_RIGHT, ALIGN_MIDDLE, ALIGN_LEFT
    };

    private static Rectangle2D unionBounds(final List list) {
        final int btemp = LayoutFlags.flag;
        // An empty list leaves the extremes untouched, which produces a rectangle with negative
        // infinite width and height.
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;

        Iterator iter = list.iterator();
        LayoutBox box;

        while (iter.hasNext()) {
            box = ((LayoutBox) iter.next());
            final BoxBounds rect = box.getBounds();
            left = Math.min(left, rect.getLeft());
            right = Math.max(right, rect.getRight());
            top = Math.min(top, rect.getTop());
            bottom = Math.max(bottom, rect.getBottom());
            if (btemp != 0)
                break;
        }
        return new Rectangle2D.Double(left, top, right - left, bottom - top);
    }

    final void place(final LayoutBox _node, final List bounds, final double cellSpace) {
        place(_node, bounds, computeBounds(bounds), cellSpace);
    }

    final void place(final LayoutBox _node, final LayoutBox[] bounds, final double cellSpace) {
        place(_node, Arrays.asList(bounds), cellSpace);
    }

    protected abstract void place(LayoutBox _node, List bounds, Rectangle2D treeBounds, double cellSpace);

    protected static Rectangle2D computeBounds(final List bounds) {
        final int btemp = LayoutFlags.flag;
        // The origin starts at MAX_VALUE and shrinks as boxes are read; the width and height are
        // measured from the current origin, so a later box with a smaller minimum can leave them
        // stale.
        final Rectangle2D.Double treeBounds = new Rectangle2D.Double(Double.MAX_VALUE, Double.MAX_VALUE, 0.0D, 0.0D);
        LayoutBox box;
        for (Iterator bi = bounds.iterator(); bi.hasNext(); ) {
            box = ((LayoutBox) bi.next());
            double v = box.getMinX();
            double v0;
            if(v < treeBounds.x) {
                treeBounds.x = v;
            }
            if((v0 = box.getMinY()) < treeBounds.y) {
                treeBounds.y = v0;
            }
            if((v = box.getMaxX()) > treeBounds.x + treeBounds.width) {
                treeBounds.width = v - treeBounds.x;
            }
            if((v0 = box.getMaxY()) > treeBounds.y + treeBounds.height) {
                treeBounds.height = v0 - treeBounds.y;
                if (btemp != 0)
                    break;
            }
        }
        return treeBounds;
    }

    static Rectangle2D getBounds(final List list) {
        Rectangle2D r = unionBounds(list);
        return r;
    }

}
