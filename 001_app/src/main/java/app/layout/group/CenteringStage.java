package app.layout.group;

import java.awt.geom.Rectangle2D;

import app.geom.Distance;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout.align.AxisLayouter;

class CenteringStage extends LayoutBase {
    private final AxisLayouter layouter = new AxisLayouter();

    private boolean flipped;

    /**
     * Returns the flipped.
     * 
     * @return boolean
     */
    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Sets the flipped.
     * 
     * @param flipped The flipped to set
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    protected void applyLayout(LayoutGraph graph) {
        Distance oldCenter = centerOf(graph);
        // Flipped picks mode 0 and unflipped mode 1.
        layouter.setMode(flipped ? 0 : 1);
        layouter.doLayout(graph);
        Distance newCenter = centerOf(graph);
        // move the nodes back so that the center stays where it was
        if (oldCenter.x != newCenter.x || oldCenter.y != newCenter.y) {
            LayoutUtil.translate(graph, graph.nodeCursor(),
                    oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
        }
    }

    private static Distance centerOf(LayoutGraph graph) {
        Rectangle2D bounds = LayoutUtil.boundsOf(graph, graph.nodeCursor());
        return new Distance(bounds.getCenterX(), bounds.getCenterY());
    }
}
