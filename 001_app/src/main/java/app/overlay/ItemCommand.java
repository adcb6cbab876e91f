/*
 * Wraps one node so that each hasMore call adds it to the creator; the call always returns true.
 */
package app.overlay;

import app.graph.Node;

final class ItemCommand implements ItemIterator {

    private final Node item;
    private final NodeCreator creator;

    ItemCommand(NodeCreator creator, Node item) {
        super();
        this.creator = creator;
        this.item = item;
    }

    public boolean hasMore() {
        this.creator.addNode(this.item);
        return true;
    }
}
