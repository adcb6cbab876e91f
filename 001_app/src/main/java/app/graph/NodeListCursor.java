/*
 * Walks a Bundle through SlotCursor and returns the current element cast to Node. The wrap methods
 * restart at the opposite end once the cursor runs off either end.
 */
package app.graph;

class NodeListCursor extends SlotCursor implements NodeIterator {
    private final Bundle owner;

    NodeListCursor(Bundle owner) {
        super(owner);
        this.owner = owner;
    }

    public Node getFirst() {
        return (Node) getCurrent();
    }

    public void advanceWrap() {
        next();
        if (!hasCurrent())
            rewind();
    }

    public void previousWrap() {
        previous();
        if (!hasCurrent())
            seekLast();
    }
}
