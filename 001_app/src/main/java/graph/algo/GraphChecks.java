package graph.algo;

import app.graph.Graph;

/**
 * Checks on the shape of a graph.
 */
public final class GraphChecks {
    private GraphChecks() {
    }

    /**
     * True for the trivial graphs: no node or a single one.
     */
    public static boolean isTrivial(Graph graph) {
        return graph.nodeCount() <= 1;
    }

    /**
     * True when the visible arcs of the graph hold a directed cycle.
     */
    public static boolean check(Graph graph) {
        return !app.partition.Topological.isAcyclic(graph, new int[graph.nodeCapacity()]);
    }
}
