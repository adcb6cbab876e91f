package layout.ports.placement;

/**
 * The rank of each node, by node index, by which {@link RankComparator} orders arcs at their
 * targets.
 */
class LayerRanker {
    private double[] ranks;

    static double[] ranksOf(LayerRanker ranker) {
        return ranker.ranks;
    }
}
