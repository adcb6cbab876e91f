/*
 * Wraps a single NodeBox as an AbstractLabeling, readable through getNode.
 */
package app.graph.route;

class NodeHolder extends AbstractLabeling {

    private final NodeBox node;

    NodeHolder(NodeBox node) {
        this.node = node;
    }

    public NodeBox getNode() {
        return this.node;
    }
}
