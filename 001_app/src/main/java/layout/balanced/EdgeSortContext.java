package layout.balanced;

/**
 * The sort keys of a layer's arcs, indexed by arc ({@link SortKeyComparator}), and of their end
 * nodes, indexed by node ({@link EdgeRankComparator}: the target's rank, {@link GroupComparator}:
 * the source's order).
 */
class EdgeSortContext {
    int[] primaryKeys;
    int[] flagKeys;
    int[] nodeLevels;
    int[] depthKeys;
    int[] secondaryFlags;
    private double[] ranks;
    private double[] sourceOrders;

    static double[] getRanks(EdgeSortContext context) {
        return context.ranks;
    }

    static double[] sourceOrders(EdgeSortContext context) {
        return context.sourceOrders;
    }
}
