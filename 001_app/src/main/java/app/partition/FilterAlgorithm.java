package app.partition;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.IntMap;

/**
 * Runs a clustering with the self-loops of the graph hidden, since they join no two nodes.
 */
class FilterAlgorithm implements ClusterAlgorithm {
    private final ClusterAlgorithm core;

    FilterAlgorithm(ClusterAlgorithm core) {
        this.core = core;
    }

    public boolean isApplicable(Candidate candidate) {
        return core.isApplicable(candidate);
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        RouteBuilder hider = new RouteBuilder(graph);
        for (Arc a : graph.getArcArray())
            if (a.getSource() == a.getTarget())
                hider.deleteEdge(a);
        try {
            return core.apply(graph, assignment, candidate);
        } finally {
            hider.restoreAll();
        }
    }

    public String toString() {
        return "Filter{" + core + "}";
    }
}
