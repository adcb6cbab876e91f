package layout.ports.placement;

import app.graph.Arc;
import app.graph.NodeList;
import app.graph.Slot;

/**
 * Layer data that forwards every operation to another instance.
 */
class ForwardingAccessor implements LayerData {

    /**
     * The wrapped instance to which all operations are delegated.
     */
    private LayerData delegate;

    /**
     * Creates a decorator wrapping the given layer data.
     *
     * @param delegate the layer data to delegate all operations to
     */
    ForwardingAccessor(final LayerData delegate) {
        // A null delegate is not rejected, so every call would then throw NullPointerException.
        this.delegate = delegate;
    }

    /**
     * Delegates adding an edge to the wrapped layer data.
     *
     * @param edge the edge to add
     */
    public void addEdge(final Arc edge) {
        // Every method forwards its argument unchanged and adds no behaviour of its own.
        this.delegate.addEdge(edge);
    }

    /**
     * Returns the node cursor of the wrapped layer data.
     *
     * @return the node cursor
     */
    public Slot getNodeCursor() {
        return this.delegate.getNodeCursor();
    }

    /**
     * The index reaches the delegate unchanged.
     */
    public SegmentStrategy getSublayer(final int index) {
        return this.delegate.getSublayer(index);
    }

    /**
     * Returns the node list of the wrapped layer data.
     *
     * @return the node list
     */
    public NodeList getNodeList() {
        return this.delegate.getNodeList();
    }

    public SegmentStrategy getLayer(final int index) {
        return this.delegate.getLayer(index);
    }

    public double getPosition(final int index) {
        return this.delegate.getPosition(index);
    }

    public SegmentStrategy getSuperlayer(final int index) {
        return this.delegate.getSuperlayer(index);
    }

    public int getIndexOf(final int index) {
        return this.delegate.getIndexOf(index);
    }
}
