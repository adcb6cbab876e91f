/*
 * A cursor over the in arcs of one node only. It steps through nextIn and prevIn and restarts at
 * firstIn or lastIn. getDegree reports the in-degree, and getCurrent and getNode both return the
 * current arc.
 */
package app.graph;

class EdgeCursor implements ArcIterator {
    Arc current;    // current arc
    private final Node owner;  // node this cursor cruises

    EdgeCursor(Node node) {
        owner = node;
        current = node.firstIn;
    }

    EdgeCursor(Node node, Arc start) {
        owner = node;
        current = start;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    public void next() {
        // This step and the one in previous() dereference current, so they need hasCurrent() to be
        // true. Stepping off either end leaves current null, and the wrap variants then jump to
        // the opposite end.
        current = current.nextIn;
    }

    public void previous() {
        current = current.prevIn;
    }

    public void advanceWrap() {
        next();
        if (current == null)
            rewind();
    }

    public void previousWrap() {
        previous();
        if (current == null)
            seekLast();
    }

    public void rewind() {
        current = owner.firstIn;
    }

    public void seekLast() {
        current = owner.lastIn;
    }

    public int getDegree() {
        return owner.inDegree;
    }

    public Object getCurrent() {
        return current;
    }

    public Arc getNode() {
        return current;
    }
}
