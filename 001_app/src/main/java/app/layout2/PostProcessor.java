package app.layout2;

import app.graph.CapacityMap;
import app.graph.IntMap;

/**
 * A step {@link PartitionedLayout} runs after its core layouter, for example to route the arcs
 * between partitions.
 */
public interface PostProcessor {
    /**
     * @param partitionOf the partition of each node
     * @param betweenPartitions true for each arc whose ends lie in different partitions
     */
    void process(LayoutGraph graph, IntMap partitionOf, CapacityMap betweenPartitions);
}
