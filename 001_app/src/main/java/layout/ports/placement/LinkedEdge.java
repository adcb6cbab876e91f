/*
 * A layout node that stands for one arc, keeping the arc, a source node and a layer. It reports
 * kind 8 and holds at most one edge slot.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;

class LinkedEdge extends AbstractLayoutNode implements NodeView {
    Slot result;
    private Node source;
    private Arc edge;

    LinkedEdge(Arc edge, Node source, Layer layer) {
        super(null, layer);
        this.edge = edge;
        this.source = source;
    }

    public byte getKind() {
        return (byte)8;
    }

    public Slot getSlot() {
        return this.result;
    }

    /**
     * The first call wraps arc in a new EdgeList and keeps the returned slot. Every later call
     * throws UnsupportedOperationException.
     */
    public Slot addEdge(Arc arc) {
        try {
            if(this.result == null) {
                this.result = (new EdgeList()).append(arc);
                return this.result;
            }
        } catch (UnsupportedOperationException e) {
            throw e;
        }

        throw new UnsupportedOperationException();
    }

    /**
     * Returns 1 once addEdge has succeeded, otherwise 0.
     */
    public int edgeCount() {
        try {
            return this.result != null?1:0;
        } catch (UnsupportedOperationException e) {
            throw e;
        }
    }

    public Node getNode() {
        return this.source;
    }

    public Arc getArc() {
        return this.edge;
    }
}
