/*
 * A cursor over all arcs of one node: the out arcs first, then the in arcs. inEdges records which
 * list current belongs to. next and previous cross from one list to the other at the boundary, and
 * getDegree reports the total degree. Example: with out arcs o1, o2 and in arc i1, rewind gives
 * o1, and next gives o2, then i1, then null.
 */
package app.graph;

class LinkedEdgeCursor implements ArcIterator {
    boolean inEdges;   // false if in out list, true if in in list
    Arc current;    // current arc in cursor
    private final Node owner;  // node this cursor iterates over

    LinkedEdgeCursor(Node node) {
        owner = node;
        rewind();
    }

    // iteration functions
    public void next() {
        // At the end of the out list this moves to firstIn and sets inEdges. Before the start of
        // the in list, previous() moves back to lastOut in the same way.
        if (!inEdges) {
            current = current.nextOut;
            if (current != null)
                return;

            current = owner.firstIn;
            inEdges = true;
        } else current = current.nextIn;
    }

    public void previous() {
        if (inEdges) {
            current = current.prevIn;
            if (current != null)
                return;

            current = owner.lastOut;
            inEdges = false;
        } else current = current.prevOut;
    }

    /**
     * A node with no out arcs starts directly in the in list. seekLast does the mirror image,
     * falling back to lastOut when there are no in arcs.
     */
    public void rewind() {
        current = owner.firstOut;
        if (current == null) {
            current = owner.firstIn;
            inEdges = true;
        } else inEdges = false;
    }

    public void seekLast() {
        current = owner.lastIn;
        if (current == null) {
            current = owner.lastOut;
            inEdges = false;
        } else inEdges = true;
    }

    public boolean hasCurrent() {
        return current != null;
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

    public Object getCurrent() {
        return current;
    }

    public Arc getNode() {
        return current;
    }

    // other functions
    public int getDegree() {
        return owner.getDegree();
    }
}
