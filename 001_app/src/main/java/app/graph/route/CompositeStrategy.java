/*
 * Computes a padded bounding box around a layout graph's nodes and arcs together with the
 * rectangles of the given label entries.
 */
package app.graph.route;

import app.geom.Rect;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import java.awt.geom.Rectangle2D;
import java.util.List;

class CompositeStrategy extends LabelStrategy {

    private CompositeStrategy(LabelGraph labelGraph) {
        super(labelGraph);
    }

    Rect computeBounds(LayoutGraph graph, List labels) {
        boolean flagSet = LayoutStage.flag;
        // Starts from the bounds of all nodes and arcs, with all three boolean options of
        // LayoutUtil.boundsOf turned off.
        Rectangle2D result = LayoutUtil.boundsOf(graph, graph.getNodeIterator(), graph.getArcIterator(), false, false, false);
        for (WeightedEntry item : (List<WeightedEntry>) labels) {
            Rect bounds = item.getBounds();
            // Union writes into result itself, so the box grows with each label rectangle in turn.
            Rectangle2D.union(result,
                    new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()),
                    result);
            if (flagSet) {
                break;
            }
        }
        // Padding is added on every side, so width and height grow by twice its value; e.g.
        // padding 5 turns a box at x 0 with width 100 into one at x -5 with width 110.
        double padding = this.computePadding();
        return new Rect(result.getX() - padding,
                result.getY() - padding,
                result.getWidth() + 2.0 * padding,
                result.getHeight() + 2.0 * padding);
    }

    /**
     * The strategy argument is not stored; only the label graph reaches the superclass.
     */
    CompositeStrategy(LabelGraph labelGraph, DefaultLabelingStrategy strategy) {
        this(labelGraph);
    }
}
