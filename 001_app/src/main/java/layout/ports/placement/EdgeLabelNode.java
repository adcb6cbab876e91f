package layout.ports.placement;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Slot;

/**
 * Layout node of type 17 that belongs to an edge and carries a side value and an optional set of edges.
 */
class EdgeLabelNode extends AbstractLayoutNode {

    /**
     * Side value {@code 0}.
     */
    static final byte SIDE_LOW = 0;

    /**
     * Side value {@code 1}.
     */
    static final byte SIDE_MID = 1;

    /**
     * Side value {@code 2}.
     */
    static final byte SIDE_HIGH = 2;

    /**
     * The edge this node belongs to.
     */
    private Arc edge;

    /**
     * The edges registered on this node, or {@code null} if there are none.
     */
    private EdgeList edgeEntries;

    /**
     * The side value of this node.
     */
    private byte side;

    /**
     * Creates a node for the given edge.
     *
     * @param layoutNode the edge this node belongs to
     * @param nodeType   the layer that owns this node
     */
    EdgeLabelNode(final Arc layoutNode, final Layer nodeType) {
        // This node type has no pool, and no model node is set here, so getParent returns
        // null unless addNode is called later.
        super(null, nodeType);
        this.edge = layoutNode;
    }

    /**
     * Returns the edge this node belongs to.
     *
     * @return the edge
     */
    public Arc getArc() {
        return this.edge;
    }

    /**
     * Returns the type of this node.
     *
     * @return always 17
     */
    @Override
    public byte getKind() {
        return 17;
    }

    /**
     * Returns the side value of this node.
     *
     * @return the side value
     */
    public byte getSide() {
        return this.side;
    }

    /**
     * Sets the side value of this node.
     *
     * @param value the side value
     */
    public void setSide(final byte value) {
        this.side = value;
    }

    /**
     * Returns the first slot of the registered edges.
     *
     * @return the first slot, or {@code null} if no edges are stored
     */
    @Override
    public Slot getSlot() {
        // A null list means no edges, so the result is null rather than an empty slot.
        return this.edgeEntries != null ? this.edgeEntries.head() : null;
    }

    /**
     * Adds an incident edge to this layout node.
     *
     * @param layoutEdge the graph edge to register as incident to this node
     *
     * @return the slot handle for the newly added edge entry
     */
    @Override
    public Slot addEdge(final Arc layoutEdge) {
        // The list is created on the first add; until then edgeCount is 0 and getEntrySet returns
        // null.
        if (EdgeLabelNode.this.edgeEntries == null) {
            EdgeLabelNode.this.edgeEntries = new EdgeList();
        }

        return EdgeLabelNode.this.edgeEntries.append(layoutEdge);
    }

    /**
     * Removes the edge entry at the given slot from this layout node's incidence set.
     *
     * @param layoutEdge the slot handle of the entry to remove
     */
    @Override
    public void removeEdge(final Slot layoutEdge) {
        // Removing while no edges are registered does nothing.
        if (this.edgeEntries != null) {
            this.edgeEntries.remove(layoutEdge);

            // An emptied list is dropped, so null remains the only state that means no edges, both
            // here and for getEntrySet callers.
            if (this.edgeEntries.isEmpty()) {
                this.edgeEntries = null;
            }
        }
    }

    /**
     * Returns the number of edges incident to this node.
     *
     * @return edge count; 0 if no edges are registered
     */
    @Override
    public int edgeCount() {
        return this.edgeEntries != null ? this.edgeEntries.size() : 0;
    }

    /**
     * Returns the registered edges.
     *
     * @return the edge list, or {@code null} if there are none
     */
    public EdgeList getEntrySet() {
        return this.edgeEntries;
    }
}
