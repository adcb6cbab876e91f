package app.graph.route2;

import java.util.Map;

import app.config.AbstractFilter;

/**
 * The edge order the partition layouter registers under {@link Layer#ORDER_KEY} while its copies
 * exist: a top copy is ordered by the merged-edge order made for it, any other node by the order
 * the graph held before.
 */
class EdgeOrderLookup extends AbstractFilter {
    private final PartitionLayouter owner;
    private final Map comparators;

    EdgeOrderLookup(PartitionLayouter owner, Map comparators) {
        this.owner = owner;
        this.comparators = comparators;
    }

    public Object get(Object key) {
        Object comparator = comparators.get(key);
        return comparator != null ? comparator : PartitionLayouter.getEdgeStyles(owner).get(key);
    }
}
