package app.graph.route;

import app.graph.Arc;

/**
 * The key a parallel-edge check records an edge under: two criteria are equal when they stand
 * for the same edge.
 */
class CoreCriterion {

    private final Arc edge;

    CoreCriterion(Arc edge) {
        this.edge = edge;
    }

    public boolean equals(Object o) {
        return o instanceof CoreCriterion && ((CoreCriterion) o).edge == edge;
    }

    public int hashCode() {
        return System.identityHashCode(edge);
    }
}
