package app.partition;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * Runs a clustering only where it applies; complete, it also refuses a result that leaves a node
 * without a label.
 */
class CheckedAlgorithm implements ClusterAlgorithm {
    private final ClusterAlgorithm core;
    private final boolean complete;

    CheckedAlgorithm(ClusterAlgorithm core) {
        this(core, false);
    }

    CheckedAlgorithm(ClusterAlgorithm core, boolean complete) {
        this.core = core;
        this.complete = complete;
    }

    public boolean isApplicable(Candidate candidate) {
        return core.isApplicable(candidate);
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        if (!core.isApplicable(candidate) || !core.apply(graph, assignment, candidate))
            return false;
        if (complete)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                if (assignment.get(it.node()) == null)
                    return false;
        return true;
    }

    public String toString() {
        return "Checked{" + core + "}";
    }
}
