package app.graph.route2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.layout2.EventPoint;
import app.layout2.SweepItem;

/**
 * Orders sweep items by their event points: on the same side start points come first,
 * then end points, then the rest; on different sides the rest comes first, then lower, then upper points.
 */
final class NodeOrderComparator implements Comparator {

    private NodeOrderComparator() {
    }

    public int compare(Object o1, Object o2) {
        SweepItem si1 = (SweepItem) o1;
        SweepItem si2 = (SweepItem) o2;
        EventPoint ep1 = si1.getEventPoint();
        EventPoint ep2 = si2.getEventPoint();
        // Same side: start ranks -1, end 0, anything else 1, sorted ascending.
        if (ep1.isUpper() == ep2.isUpper() && ep1.isLower() == ep2.isLower()) {
            int a1 = ep1.isStart() ? -1 : ep1.isEnd() ? 0 : 1;
            int a2 = ep2.isStart() ? -1 : ep2.isEnd() ? 0 : 1;
            return ArraySorter.compare(a1, a2);
        }
        // Different sides: neither upper nor lower ranks -1, lower 0, upper 1.
        int a1 = ep1.isUpper() ? 1 : ep1.isLower() ? 0 : -1;
        int a2 = ep2.isUpper() ? 1 : ep2.isLower() ? 0 : -1;
        return ArraySorter.compare(a1, a2);
    }

    /**
     * The marker argument is ignored.
     */
    NodeOrderComparator(AccessMarker marker) {
        this();
    }
}
