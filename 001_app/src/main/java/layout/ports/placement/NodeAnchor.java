package layout.ports.placement;

import app.graph.Node;

/**
 * Layout node of type 18 for a model node.
 */
class NodeAnchor extends AbstractLayoutNode {

    /**
     * Creates a node for the given model node.
     *
     * @param node  the model node
     * @param width the layer that owns this node
     */
    NodeAnchor(final Node node, final Layer width) {
        super(null, width);
        // The node is stored only as the anchor; getNode is not overridden and still throws.
        this.addNode(node);
    }

    @Override
    public byte getKind() {
        return 18;
    }
}
