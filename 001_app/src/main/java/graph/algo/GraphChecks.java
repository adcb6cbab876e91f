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
}
