package app.graph.route;

import java.util.Comparator;
import java.util.Map;

class PositionComparator2 implements Comparator {
    private final Map segmentToPosition;
    private final PositionRouter owner;

    PositionComparator2(PositionRouter owner, Map segmentToPosition) {
        this.owner = owner;
        this.segmentToPosition = segmentToPosition;
    }

    /**
     * This sorts in descending order of mapped position. Every compared node must be in the map,
     * or unboxing throws.
     */
    public int compare(Object o1, Object o2) {
        Node2 n1 = (Node2) o1;
        Node2 n2 = (Node2) o2;
        int ord1 = ((Integer) segmentToPosition.get(n1)).intValue();
        int ord2 = ((Integer) segmentToPosition.get(n2)).intValue();
        return ord2 - ord1;
    }
}
