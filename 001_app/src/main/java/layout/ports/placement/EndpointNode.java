package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;

/**
 * Layout node of type 2 for a model node and an edge.
 */
class EndpointNode extends AbstractLayoutNode {

    /** The model node this placement represents. */
    Node node;

    /** The edge this node belongs to. */
    Arc edge;

    /**
     * Creates a node for the given model node and edge.
     *
     * @param node  the model node this placement represents
     * @param edge  the edge this node belongs to
     * @param width the layer that owns this node
     */
    EndpointNode(final Node node, final Arc edge,
                          final Layer width) {
        // The pool is null and no anchor is set, so getParent returns null while getNode
        // returns the node field.
        super(null, width);
        this.node = node;
        this.edge = edge;
    }

    /**
     * Returns the type of this node.
     *
     * @return always 2
     */
    public byte getKind() {
        return 2;
    }

    /**
     * Returns the model node this placement represents.
     *
     * @return the model node
     */
    public Node getNode() {
        return this.node;
    }

    /**
     * Returns the edge this node belongs to.
     *
     * @return the edge
     */
    public Arc getArc() {
        return this.edge;
    }
}
