package layout.ports.placement;

import app.geom.SideProfile;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.NodeLayout;
import app.layout2.Spacing;

/**
 * Abstract base of the layout nodes implementing {@code NodeView}, with defaults for all operations.
 */
abstract class AbstractLayoutNode implements NodeView {

    /**
     * The row this node belongs to; set by {@link #setLayer}.
     */
    Row ownerLayer;

    /**
     * The index of this node; set by {@link #setIndex}.
     */
    int index;

    /**
     * The layout pool of this node.
     */
    final LayoutPool pool;

    /**
     * The layer that owns this node; set by {@link #setGeometry}.
     */
    Layer parent;

    /**
     * The model node associated with this node, or {@code null}.
     */
    Node anchor;

    /**
     * Creates a node with the given pool and owning layer.
     *
     * @param pool   the layout pool
     * @param parent the layer that owns this node
     */
    AbstractLayoutNode(final LayoutPool pool, final Layer parent) {
        // The subclasses shown here all pass a null pool.
        this.pool = pool;
        this.parent = parent;
    }

    /**
     * Returns {@link EdgeKind#NONE}.
     *
     * @return {@code EdgeKind.NONE}
     */
    public EdgeKind getPortKind() {
        return EdgeKind.NONE;
    }

    /**
     * Returns the layer that owns this node.
     *
     * @return the owning layer
     */
    public final Layer getLayer() {
        return this.parent;
    }

    /**
     * Returns the layout pool of this node.
     *
     * @return the layout pool
     */
    public final LayoutPool getPool() {
        return this.pool;
    }

    /**
     * Not supported by default.
     *
     * @return never returns normally
     */
    public Arc getArc() {
        // Subclasses that belong to an edge override this.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by default.
     *
     * @return never returns normally
     */
    public Node getNode() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the rank of this node, the index of its row.
     *
     * @return the rank
     */
    public int getRank() {
        // setLayer must be called first; while ownerLayer is null this throws
        // NullPointerException.
        return this.ownerLayer.getIndex();
    }

    /**
     * Returns {@code null} by default.
     *
     * @return {@code null}
     */
    public Node getGroupNode() {
        // This always returns null; the model node set by addNode is read through getParent.
        return null;
    }

    /**
     * Returns 0, the side of a node that is not a label of an arc.
     */
    public byte getSide() {
        return 0;
    }

    /**
     * Returns the index of this node.
     *
     * @return the index
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Sets the row this node belongs to.
     *
     * @param width the row
     */
    public void setLayer(final Row width) {
        this.ownerLayer = width;
    }

    /**
     * Sets the index of this node.
     *
     * @param index the new index
     */
    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Returns {@code null} by default.
     *
     * @return {@code null}
     */
    public Rows getRows() {
        return null;
    }

    /**
     * Returns {@code null} by default.
     *
     * @return {@code null}
     */
    public Object getKey() {
        return null;
    }

    /**
     * Returns the model node associated with this node.
     *
     * @return the model node, or {@code null}
     */
    public Node getParent() {
        return this.anchor;
    }

    /**
     * Associates a model node with this node.
     *
     * @param node the model node
     */
    public void addNode(final Node node) {
        // A later call replaces the anchor; a node holds at most one.
        this.anchor = node;
    }

    /**
     * Returns {@code null}; by default a node has no edges.
     *
     * @return {@code null}
     */
    public Slot getSlot() {
        return null;
    }

    /**
     * Not supported by default.
     *
     * @return never returns normally
     */
    public Slot addEdge(final Arc layoutEdge) {
        // Subclasses that keep edges override addEdge, removeEdge, getSlot and edgeCount
        // together.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by default.
     */
    public void removeEdge(final Slot layoutEdge) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns 0; by default a node has no edges.
     *
     * @return 0
     */
    public int edgeCount() {
        return 0;
    }

    /**
     * Returns {@code null} by default.
     *
     * @return {@code null}
     */
    public SideProfile getSegment(final int edge) {
        return null;
    }

    /**
     * Not supported by default.
     *
     * @return never returns normally
     */
    public SideProfile createSegment(final int index,
                                            final NodeLayout loop) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the layer that owns this node.
     *
     * @param layoutModel the new owning layer
     */
    public void setGeometry(final Layer layoutModel) {
        // This changes the owning layer only; the row used by getRank is set separately through
        // setLayer.
        this.parent = layoutModel;
    }

    /**
     * Returns {@link Spacing#EMPTY} by default.
     *
     * @return {@code EMPTY}
     */
    public Spacing getContext() {
        // This returns an empty spacing rather than null; SideNode can return null instead.
        return Spacing.EMPTY;
    }
}
