package matching.search;

import java.util.Iterator;

/**
 * A sequence of elements on {@link EdgeLink}s between two end links (the inner and the back
 * link), which hold no element.
 */
class EdgeLinkRing {
    private final EdgeLink inner = new EdgeLink(null);
    private final EdgeLink back = new EdgeLink(null);

    EdgeLinkRing() {
        inner.second = back;
        back.first = inner;
    }

    static EdgeLink innerLink(EdgeLinkRing ring) {
        return ring.inner;
    }

    static EdgeLink backLink(EdgeLinkRing ring) {
        return ring.back;
    }

    /**
     * Appends the element in front of the back link.
     */
    void add(Object element) {
        EdgeLink link = new EdgeLink(element);
        EdgeLink before = back.first;
        link.first = before;
        link.second = back;
        before.replace(back, link);
        back.first = link;
    }

    Iterator iterator() {
        return new CellIterator(this);
    }
}
