package app.graph;

/**
 * Walks a {@link LinkedChain} from its head, following the prev links as the chain's own cursors
 * do.
 */
final class LinkedChainIterator implements ChainIterator {
    private LinkNode next;

    LinkedChainIterator(LinkedChain chain) {
        next = chain.getHead();
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        if (next == null)
            throw new java.util.NoSuchElementException();
        LinkNode result = next;
        next = next.getPrev();
        return result;
    }
}
