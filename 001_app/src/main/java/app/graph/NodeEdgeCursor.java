/*
 * For each arc that the inherited cursor reaches, this yields the node at the opposite end from
 * the owner. Out arcs come first, and current must be non-null when getCurrent or getFirst is
 * called.
 */
package app.graph;

class NodeEdgeCursor extends LinkedEdgeCursor implements NodeIterator {
    private final Node owner;

    NodeEdgeCursor(Node owner) {
        super(owner);
        this.owner = owner;
    }

    public Object getCurrent() {
        return current.opposite(owner);
    }

    public Node getFirst() {
        return current.opposite(owner);
    }
}
