package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Comparator for ordering edge handles with respect to a specific
 * critical edge.
 *
 * <p>Primary sort is by rank position (the x of the handle's position). Secondary sort uses the ordering
 * relative to the critical edge.</p>
 */
class CriticalEdgeComparator implements Comparator {

    private final EdgeSlotSorter outer;
    private final Arc critical;

    /**
     * @param outer owning sorter
     * @param critical the critical edge
     */
    CriticalEdgeComparator(EdgeSlotSorter outer, Arc critical) {
        this.outer = outer;
        this.critical = critical;
    }

    /**
     * Both arguments must be EdgeHandles, otherwise ClassCastException. Ranks sort ascending; ties
     * fall back to port order at the critical edge.
     */
    public int compare(Object o1, Object o2) {
        EdgeHandle sa = (EdgeHandle) o1;
        EdgeHandle sb = (EdgeHandle) o2;
        // Primary: rank position
        int rankCmp = ArraySorter.compare(sa.getPosition().x, sb.getPosition().x);
        if (rankCmp != 0) {
            return rankCmp;
        }
        // Secondary: order relative to the critical edge
        return EdgeSlotSorter.compareAtCritical(critical, EdgeHandle.portOf(sa), EdgeHandle.portOf(sb));
    }
}
