package app.layout2;

import app.graph.IntMap;

/**
 * Divides the nodes of a graph into partitions for {@link PartitionedLayout}.
 */
public interface PartitionFinder {
    /**
     * Writes the partition of each node, as an int, into the map.
     */
    void find(LayoutGraph graph, IntMap partitionOf);
}
