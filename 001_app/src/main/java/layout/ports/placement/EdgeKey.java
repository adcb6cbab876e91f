package layout.ports.placement;

import app.graph.Arc;

/**
 * Hash key made of an edge and a direction flag.
 */
class EdgeKey {

    /** The edge of this key. */
    private final Arc edge;

    /** The direction flag of this key. */
    private final boolean directed;

    /** The tracker this key was created for. */
    private final RouteTracker tracker;

    /**
     * Constructs a key for {@code edge} with the flag unset.
     *
     * @param tracker the tracker this key belongs to
     * @param edge    the edge to cover
     */
    public EdgeKey(final RouteTracker tracker, final Arc edge) {
        this(tracker, edge, false);
    }

    /**
     * Constructs a key for the given edge and direction flag.
     *
     * @param tracker  the tracker this key belongs to
     * @param edge     the edge to cover
     * @param directed the direction flag
     */
    public EdgeKey(final RouteTracker tracker, final Arc edge,
                        final boolean directed) {
        // The tracker takes no part in equals or hashCode, so keys from different trackers with
        // the same edge and flag are equal.
        this.tracker = tracker;
        this.edge = edge;
        this.directed = directed;
    }

    /**
     * Two keys are equal when they are of the same class, have the same direction flag and equal edges.
     *
     * @param entry0 the object to compare with
     *
     * @return {@code true} if the keys are equal
     */
    public boolean equals(final Object entry0) {
        if (this == entry0) {
            return true;
        }

        if ((entry0 == null) || (this.getClass() != entry0.getClass())) {
            return false;
        }

        final EdgeKey key = (EdgeKey) entry0;
        // The edge must not be null, because equals and hashCode both dereference it.
        return (this.directed == key.directed)
                && this.edge.equals(key.edge);
    }

    /**
     * Derives a hash code from the hash code of the edge and the direction flag.
     *
     * @return the hash code
     */
    public int hashCode() {
        int result = this.edge.hashCode();
        // For an edge hash of 7 the result is 31 * 7 + 1 = 218 when directed and 217 when not.
        result = (31 * result)
                + (this.directed ? 1 : 0);

        return result;
    }
}
