package layout.ports.placement;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;

/**
 * Layout node for a node and an edge, of type 15 or, once marked as boundary, 16.
 */
class PortNode extends AbstractLayoutNode {

    /**
     * Edges registered on this node, or {@code null} if there are none.
     */
    EdgeList nodeEdges;

    /**
     * The original node this placement represents.
     */
    private final Node sourceNode;

    /**
     * The edge this node belongs to.
     */
    private final Arc edge;

    /**
     * The type of this node.
     */
    private byte kind = 15;

    @Override
    public Slot getSlot() {
        // A null list means no edges, so the result is null.
        return nodeEdges != null ? nodeEdges.head() : null;
    }

    @Override
    public Slot addEdge(final Arc layoutEdge) {
        if (nodeEdges == null) {
            nodeEdges = new EdgeList();
        }

        return nodeEdges.append(layoutEdge);
    }

    @Override
    public void removeEdge(final Slot layoutEdge) {
        // There is no null check: this may be called only with a slot returned by addEdge while
        // edges are still registered.
        nodeEdges.removeSlot(layoutEdge);

        // An emptied list is dropped, so null alone means no edges.
        if (nodeEdges.isEmpty()) {
            nodeEdges = null;
        }
    }

    @Override
    public int edgeCount() {
        return nodeEdges != null ? nodeEdges.size() : 0;
    }

    /**
     * Creates a port node placed in {@code ownerLayer}.
     *
     * @param layoutModel the layer that owns this node
     * @param sourceNode  the original node this placement represents
     * @param ownerLayer  the row this node belongs to
     * @param edge        the edge this node belongs to
     */
    PortNode(final Layer layoutModel, final Node sourceNode, final Row ownerLayer,
                     final Arc edge) {
        // The source node also becomes the anchor, so getParent and getNode return the same
        // node, and setting the row lets getRank work.
        super(null, layoutModel);
        this.sourceNode = sourceNode;
        this.edge = edge;
        this.addNode(sourceNode);
        this.setLayer(ownerLayer);
    }

    /**
     * Changes the type of this node from 15 to 16.
     */
    void markAsBoundary() {
        // Nothing sets the type back to 15.
        this.kind = 16;
    }

    /**
     * Returns the edge this node belongs to.
     *
     * @return the edge
     */
    @Override
    public Arc getArc() {
        return this.edge;
    }

    /**
     * Returns the original node this placement represents.
     *
     * @return the source node
     */
    public Node getNode() {
        return this.sourceNode;
    }

    /**
     * Returns the type of this node.
     *
     * @return 15, or 16 after {@link #markAsBoundary()}
     */
    @Override
    public byte getKind() {
        return this.kind;
    }
}
