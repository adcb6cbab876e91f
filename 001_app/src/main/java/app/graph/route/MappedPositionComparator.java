/*
 * Orders route edge groups by the Integer position each one maps to, largest first: positions 3
 * and 7 give 7 - 3 = 4, so the group at 7 sorts ahead.
 */
package app.graph.route;

import java.util.Comparator;
import java.util.Map;

class MappedPositionComparator implements Comparator {
    private final Map segmentToPosition;
    private final PositionRouter owner;

    MappedPositionComparator(PositionRouter owner, Map segmentToPosition) {
        this.owner = owner;
        this.segmentToPosition = segmentToPosition;
    }

    public int compare(Object o1, Object o2) {
        RouteEdgeGroup n1 = (RouteEdgeGroup) o1;
        RouteEdgeGroup n2 = (RouteEdgeGroup) o2;
        int ord1 = ((Integer) segmentToPosition.get(n1)).intValue();
        int ord2 = ((Integer) segmentToPosition.get(n2)).intValue();
        return ord2 - ord1;
    }
}
