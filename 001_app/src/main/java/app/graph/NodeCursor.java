package app.graph;

/**
 * Node cursor on top of ListCursor: yields the target
 * node of the arc at the current position.
 */
class NodeCursor extends ListCursor implements NodeIterator {
    private final Node owner;

    NodeCursor(Node owner) {
        super(owner);
        this.owner = owner;
    }

    public Object getCurrent() {
        return node.target;
    }

    public Node getFirst() {
        return node.target;
    }
}
