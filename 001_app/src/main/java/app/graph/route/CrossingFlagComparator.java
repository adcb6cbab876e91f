package app.graph.route;

import app.geom.PairListener;

/**
 * Pair listener that records whether any accepted pair overlaps
 * and touches.
 */

class CrossingFlagComparator implements PairListener {
    /** A flag whether such a pair was found. */
    private boolean found;

    // implements PairListener
    public void accept(Object o1, Object o2) {
        ComparableLabel e1 = (ComparableLabel) o1;
        ComparableLabel e2 = (ComparableLabel) o2;
        // Both conditions must hold; the flag is only ever set and never cleared.
        if (e1.overlaps(e2) && e1.touches(e2)) {
            found = true;
        }
    }

    /**
     * Returns a flag whether such a pair was accepted.
     * @return true if a pair overlaps and touches
     */
    boolean isFound() {
        return found;
    }

}
