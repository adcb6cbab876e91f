package app.graph.route;

import app.geom.PairListener;

/**
 * Listener that records whether any reported pair
 * of partition cells intersects.
 */
class IntersectionChecker implements PairListener {

    /**
     * Once set, this is never reset, so one checker serves one check.
     */
    private boolean found;
    private final DefaultStrategy owner;

    /**
     * Creates a new intersection checking listener.
     *
     * @param owner  the owning strategy
     */
    IntersectionChecker(DefaultStrategy owner) {
        this.owner = owner;
        found = false;
    }

    /**
     * Indicates whether an intersection was found.
     *
     * @return    <code>true</code> if an intersection was found
     */
    public boolean hasIntersection() {
        return found;
    }

    /**
     * Invoked when an intersecting pair is detected.
     *
     * @param o1  first intersecting object
     * @param o2  second intersecting object
     */
    public void accept(Object o1, Object o2) {
        // Both objects must be EdgeData. Each intersecting pair is also printed to standard
        // output.
        EdgeData end1 = (EdgeData)o1,
          end2 = (EdgeData)o2;
        if (DefaultStrategy.cellsIntersect(end1, end2) ) {
            System.out.println("Found intersection partition cells" +
                    " (cell " + end1 + " and " + end2 + ")");
            found = true;
        }
    }

}
