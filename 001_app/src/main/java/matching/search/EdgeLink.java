package matching.search;

/**
 * A link of an {@link EdgeLinkRing}: it holds an element and knows its two neighbour links without
 * telling which is which, so that a walk only needs the link it came from.
 */
class EdgeLink {
    private final Object element;
    EdgeLink first;
    EdgeLink second;

    EdgeLink(Object element) {
        this.element = element;
    }

    Object getElement() {
        return element;
    }

    /**
     * The neighbour that is not the given one.
     */
    EdgeLink otherLink(EdgeLink from) {
        return first == from ? second : first;
    }

    void replace(EdgeLink old, EdgeLink by) {
        if (first == old)
            first = by;
        else if (second == old)
            second = by;
    }

    /**
     * Takes this link out: its two neighbours become neighbours of each other.
     */
    void unlinkAll() {
        if (first != null)
            first.replace(this, second);
        if (second != null)
            second.replace(this, first);
        first = second = null;
    }
}
