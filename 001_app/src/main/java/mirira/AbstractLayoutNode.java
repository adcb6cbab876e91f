/*
 * Implements LayerEntry with defaults. It holds a placement, a layer, a row context, a rank and a
 * representative node. Arc, node and slot accessors either throw UnsupportedOperationException or
 * return null, zero or EdgeKind.NONE, so subclasses override only what they carry. The row context
 * must be set before the row index is read.
 */
package mirira;

import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.NodeLayout;
import layout.ports.placement.EdgeKind;
import app.layout2.balanced.placement.Layer;
import app.layout2.balanced.placement.Placement;
import layout.ports.placement.Row;
import layout.ports.placement.Rows;
import app.geom.SideProfile;

abstract class AbstractLayoutNode implements LayerEntry {
    Row context;
    int rank;
    final Placement node;
    Layer nodeInfo;
    Node representative;

    /**
     * The placement is fixed for the object's life. The layer can be swapped later through
     * setLayer.
     */
    AbstractLayoutNode(Placement i, Layer defn) {
        this.node = i;
        this.nodeInfo = defn;
    }

    public EdgeKind getKind() {
        return EdgeKind.NONE;
    }

    /**
     * Final, so subclasses cannot change how the layer is read. They can only replace it through
     * setLayer.
     */
    public final Layer getLayer() {
        return nodeInfo;
    }

    public final Placement getPlacement() {
        return node;
    }

    /**
     * Arc and node access is unsupported here. A subclass that wraps an arc or node must override
     * both the getter and the setter.
     */
    public Arc getArc() {
        throw new UnsupportedOperationException();
    }

    public Node getNode() {
        throw new UnsupportedOperationException();
    }

    /**
     * Requires setContext to have been called first. With no row set this throws a
     * NullPointerException.
     */
    public int getRowIndex() {
        return context.getIndex();
    }

    public Node findNode() {
        return null;
    }

    public int getRank() {
        return rank;
    }

    public void setArc(Arc a) {
        throw new UnsupportedOperationException();
    }

    public void setNode(Node node) {
        throw new UnsupportedOperationException();
    }

    public void setContext(Row context) {
        this.context = context;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Rows getRows() {
        return null;
    }

    public Object getData() {
        return null;
    }

    public Node getRepresentative() {
        return representative;
    }

    public void setRepresentative(Node representative) {
        this.representative = representative;
    }

    public Slot getSlot() {
        return null;
    }

    /**
     * Looking up or assigning a slot throws here, while getSlot just returns null, so callers must
     * not assume slots exist.
     */
    public Slot findSlot(Arc a) {
        throw new UnsupportedOperationException();
    }

    public void setSlot(Slot pos) {
        throw new UnsupportedOperationException();
    }

    public int getSize() {
        return 0;
    }

    public SideProfile getInterval(int sideInDegrees) {
        return null;
    }

    public SideProfile intervalFor(int sideInDegrees, NodeLayout offset) {
        throw new UnsupportedOperationException();
    }

    public void setLayer(Layer newLayer) {
        this.nodeInfo = newLayer;
    }
}
