package app.partition;

/**
 * Union-find over slots: union by rank and path halving.
 */
class Mapping {
    Slot createSlot(Object data) {
        return new Slot(data);
    }

    /**
     * The representative of the slot's set.
     */
    Slot find(Slot s) {
        while (s.parent != s) {
            s.parent = s.parent.parent;
            s = s.parent;
        }
        return s;
    }

    void union(Slot a, Slot b) {
        Slot ra = find(a), rb = find(b);
        if (ra == rb)
            return;
        if (ra.rank < rb.rank) {
            Slot t = ra;
            ra = rb;
            rb = t;
        }
        rb.parent = ra;
        if (ra.rank == rb.rank)
            ra.rank++;
    }

    Object dataOf(Slot s) {
        return s.data;
    }
}
