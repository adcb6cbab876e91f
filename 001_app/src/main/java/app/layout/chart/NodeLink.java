/*
 * Sweep item for a node that carries two rectangles. getBounds reports start, the one the sweep
 * sees, getEnd reports the other, and a reversed flag is stored with them.
 */
package app.layout.chart;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;

class NodeLink implements SweepHandler {
    private final Rect end;
    private final Rect start;
    private final Node node;
    private final boolean reversed;

    NodeLink(Node n, Rect start, Rect end, boolean reversed) {
        this.node = n;
        this.end = end;
        this.start = start;
        this.reversed = reversed;
    }

    public Rect getEnd() {
        return this.end;
    }

    public Rect getBounds() {
        return this.start;
    }

    public Node getNode() {
        return this.node;
    }
}
