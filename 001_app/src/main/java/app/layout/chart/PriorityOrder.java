package app.layout.chart;

/**
 * The priorities of a sweep's arcs, by arc index: one for a segment that runs up, one for a segment
 * that runs down ({@link PriorityComparator}). Written from that caller.
 */
class PriorityOrder {
    private final int[] upward;
    private final int[] downward;

    PriorityOrder(int[] upward, int[] downward) {
        this.upward = upward;
        this.downward = downward;
    }

    static int[] upwardPriorities(PriorityOrder order) {
        return order.upward;
    }

    static int[] downwardPriorities(PriorityOrder order) {
        return order.downward;
    }
}
