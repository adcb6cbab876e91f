package layout.ports.placement;

import app.graph.Arc;

/**
 * The step that sorts edge handles with respect to a critical edge ({@link CriticalEdgeComparator}).
 */
class EdgeSlotSorter {

    /**
     * Of two arcs at one position, the critical one comes first; others keep their order.
     */
    static int compareAtCritical(Arc critical, Arc a, Arc b) {
        if (a == b)
            return 0;
        return a == critical ? -1 : b == critical ? 1 : 0;
    }
}
