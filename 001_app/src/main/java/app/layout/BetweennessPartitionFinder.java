package app.layout;

import app.graph.IntMap;
import app.layout2.LayoutGraph;
import app.layout2.PartitionFinder;
import app.partition.EdgeCounter;

/**
 * Finds partitions by edge-betweenness clustering: the grouping of highest modularity that
 * removing the arcs most shortest paths cross produces.
 */
public class BetweennessPartitionFinder implements PartitionFinder {
    public void find(LayoutGraph graph, IntMap partitionOf) {
        EdgeCounter.count(graph, partitionOf, false, 1, Math.max(1, graph.nodeCount()), null);
    }
}
