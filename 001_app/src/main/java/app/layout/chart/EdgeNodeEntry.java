/*
 * Wraps a SweepInput edge together with its graph node, so that a sweep sees the edge's bounds and
 * active state, and a pair callback such as DependencyLinker can recover the node.
 */
package app.layout.chart;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Node;

/**
 * Pairs an edge with the node that represents it in the graph.
 *
 */
class EdgeNodeEntry implements SweepHandler {

    private final SweepInput edge;

    private final Node node;

    EdgeNodeEntry(SweepInput edge, Node node) {
        this.edge = edge;
        this.node = node;
    }

    public Rect getBounds() {
        return edge.getBounds();
    }

    public boolean isEnabled() {
        // An inactive edge reports itself as disabled.
        return edge.isActive();
    }

    public SweepInput getEdge() {
        return edge;
    }

    public Node getNode() {
        return node;
    }

}
