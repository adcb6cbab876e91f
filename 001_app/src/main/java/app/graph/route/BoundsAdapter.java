/*
 * Reads a node's bounds from the layout graph once, at construction, and hands back that same
 * rectangle to every sweep query.
 */
package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;
import app.layout2.LayoutGraph;

class BoundsAdapter implements SweepHandler {
    private final Rect bounds;

    BoundsAdapter(LayoutGraph context, Node node) {
        this.bounds = context.getNodeBounds(node);
    }

    public Rect getBounds() {
        return this.bounds;
    }
}
