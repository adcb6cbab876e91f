package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;

/**
 * An edge walker on an arc cursor; the pair of the last edge wraps round to the first.
 */
class EdgeWalkerImpl implements EdgeWalker {
    private final ArcIterator cursor;

    EdgeWalkerImpl(ArcIterator cursor) {
        this.cursor = cursor;
    }

    public boolean hasNext() {
        return cursor.hasCurrent();
    }

    public void next() {
        cursor.next();
    }

    public void fillPair(Arc[] pair) {
        pair[0] = cursor.getNode();
        cursor.advanceWrap();
        pair[1] = cursor.getNode();
        cursor.previousWrap();
    }
}
