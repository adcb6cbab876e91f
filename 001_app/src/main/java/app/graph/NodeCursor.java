package app.graph;

/**
 * Node cursor on top of ElementLookup: yields the target
 * node of the arc at the current position.
 */
class NodeCursor extends ElementLookup implements NodeIterator {
    private final Node owner;

    NodeCursor(Node owner) {
        super(owner);
        this.owner = owner;
    }

    public Object getCurrent() {
        return current.target;
    }

    public Node getNode() {
        return current.target;
    }
}
