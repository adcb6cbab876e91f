package app.layout2;

import app.graph.Bundle;
import app.graph.Node;

/**
 * Holds a data provider together with a node that is assigned later.
 */
class LayoutDataHolder {
    private Bundle provider;
    private Node node;

    public LayoutDataHolder(Bundle provider) {
        this.provider = provider;
    }

    /**
     * Returns the node just stored, so a caller can assign it and use it in one expression.
     */
    static Node setNode(LayoutDataHolder holder, Node node) {
        return holder.node = node;
    }

    static Bundle getNodeProvider(LayoutDataHolder holder) {
        return holder.provider;
    }

    static Node getNode(LayoutDataHolder holder) {
        return holder.node;
    }
}
