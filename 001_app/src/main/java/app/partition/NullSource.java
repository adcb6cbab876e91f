package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * The plainest clustering: the nodes flagged under INSTANCE (the priority nodes) share one
 * cluster, every other node is a cluster of its own.
 */
class NullSource implements ClusterAlgorithm {
    /** graph attribute: the priority nodes */
    static final Object INSTANCE = "app.partition.NullSource.INSTANCE";

    NullSource(Object tag) {
    }

    public boolean isApplicable(Candidate candidate) {
        return true;
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        Attributes priority = graph.getAttribute(INSTANCE);
        NodeLabel root = new NodeLabel();
        NodeLabel shared = new NodeLabel(root);
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            assignment.set(it.node(), priority != null && priority.getBool(it.node()) ? shared : new NodeLabel(root));
        return true;
    }

    public String toString() {
        return "Singletons";
    }
}
