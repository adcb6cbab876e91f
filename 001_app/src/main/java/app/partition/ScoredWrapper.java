package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * Runs a clustering, then gives the nodes flagged under KEY (the priority nodes) clusters of their
 * own, so that they stand out of the groups around them.
 */
class ScoredWrapper implements ClusterAlgorithm {
    /** graph attribute: the priority nodes */
    static final Object KEY = "app.partition.ScoredWrapper.KEY";

    private final ClusterAlgorithm core;

    ScoredWrapper(ClusterAlgorithm core) {
        this.core = core;
    }

    public boolean isApplicable(Candidate candidate) {
        return core.isApplicable(candidate);
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        if (!core.apply(graph, assignment, candidate))
            return false;
        Attributes priority = graph.getAttribute(KEY);
        if (priority != null)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                if (priority.getBool(it.node())) {
                    NodeLabel label = (NodeLabel) assignment.get(it.node());
                    assignment.set(it.node(), new NodeLabel(label == null ? null : label.getParent()));
                }
        return true;
    }

    public String toString() {
        return "Scored{" + core + "}";
    }
}
