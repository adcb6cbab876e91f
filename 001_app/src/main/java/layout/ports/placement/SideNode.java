package layout.ports.placement;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.Spacing;

/**
 * Layout node for a model node whose type is given at creation; types 12 and 13 carry a spacing.
 */
class SideNode extends AbstractLayoutNode {

    /**
     * The type of this node.
     */
    byte side;

    /**
     * Edges registered on this node, or {@code null} if there are none.
     */
    private EdgeList edgeSet;

    /**
     * The spacing of this node; only types 12 and 13 have one, all others store {@code null}.
     */
    private final Spacing bounds;

    /**
     * Derives the spacing for the given type from the given spacing.
     *
     * @param b    the spacing to convert
     * @param side the node type
     *
     * @return a spacing with only the value relevant for the type, or {@code null}
     */
    private static Spacing boundsFor(final Spacing b, final byte side) {
        // Type 12 keeps only the right value and type 13 only the bottom; a spacing with right 8
        // and bottom 6 gives right 8 for type 12 or bottom 6 for type 13.
        if (side == 12) {
            return Spacing.create(0, 0, 0, b.right);
        }

        if (side == 13) {
            return Spacing.create(0, 0, b.bottom, 0);
        }

        // Other types never read b, so they may pass null; types 12 and 13 need a non-null
        // spacing.
        return null;
    }

    /**
     * Creates a node of the given type for the given model node.
     *
     * @param parent     the layer that owns this node
     * @param anchor     the model node
     * @param ownerLayer the row this node belongs to
     * @param side       the node type
     * @param bounds     the spacing the node's own spacing is derived from
     */
    SideNode(final Layer parent, final Node anchor, final Row ownerLayer,
                        final byte side, final Spacing bounds) {
        super(null, parent);
        this.side = side;
        this.bounds = boundsFor(bounds, side);
        // The model node becomes the anchor, which getNode returns, and the row lets getRank work.
        this.addNode(anchor);
        this.setLayer(ownerLayer);
    }

    /**
     * Returns the type of this node.
     *
     * @return the type
     */
    public byte getKind() {
        return this.side;
    }

    /**
     * Retrieves the node associated with this entry.
     *
     * @return node the assigned node
     */
    public Node getNode() {
        return this.getParent();
    }

    /**
     * Returns the first slot of the registered edges.
     *
     * @return the first slot, or {@code null}
     */
    public Slot getSlot() {
        return this.edgeSet != null ? this.edgeSet.head() : null;
    }

    /**
     * Records the given edge as incident to this node.
     *
     * @param layoutEdge the edge to add
     *
     * @return the slot of the added edge entry
     */
    public Slot addEdge(final Arc layoutEdge) {
        if (this.edgeSet == null) {
            this.edgeSet = new EdgeList();
        }

        return this.edgeSet.append(layoutEdge);
    }

    /**
     * Removes the given edge slot, nulling the field if the set becomes empty.
     *
     * @param layoutEdge the edge slot to remove
     */
    public void removeEdge(final Slot layoutEdge) {
        // There is no null check: this may be called only with a slot from addEdge while edges
        // remain.
        this.edgeSet.removeSlot(layoutEdge);

        // An emptied set is dropped, so null alone means no edges.
        if (this.edgeSet.isEmpty()) {
            this.edgeSet = null;
        }
    }

    /**
     * Returns the number of edges recorded on this node.
     *
     * @return the edge count
     */
    public int edgeCount() {
        return this.edgeSet != null ? this.edgeSet.size() : 0;
    }

    /**
     * Returns the spacing of this node.
     *
     * @return the spacing, or {@code null}
     */
    public Spacing getContext() {
        // For types other than 12 and 13 this is null, not the empty spacing of the base class.
        return this.bounds;
    }
}
