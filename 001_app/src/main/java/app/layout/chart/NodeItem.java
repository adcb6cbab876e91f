package app.layout.chart;

import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A node's box in a sweep over the nodes; two items are adjacent when their boxes meet.
 */
class NodeItem implements SweepHandler {
    private final Rect bounds;
    private final Object node;

    NodeItem(Rect bounds, Object node) {
        this.bounds = bounds;
        this.node = node;
    }

    public Rect getBounds() {
        return bounds;
    }

    boolean isAdjacent(NodeItem other) {
        return bounds.intersects(other.bounds);
    }

    static Object nodeOf(NodeItem item) {
        return item.node;
    }
}
