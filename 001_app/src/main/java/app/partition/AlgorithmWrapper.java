package app.partition;

import java.util.HashMap;
import java.util.Map;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * Runs a clustering and keeps the label of each node of its last run, which InnerMapView shows.
 */
class AlgorithmWrapper implements ClusterAlgorithm {
    private final ClusterAlgorithm core;
    private final Map labels = new HashMap();

    AlgorithmWrapper(ClusterAlgorithm core) {
        this.core = core;
    }

    public boolean isApplicable(Candidate candidate) {
        return core.isApplicable(candidate);
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        labels.clear();
        boolean applied = core.apply(graph, assignment, candidate);
        if (applied)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                labels.put(it.node(), assignment.get(it.node()));
        return applied;
    }

    static Map backingMap(AlgorithmWrapper wrapper) {
        return wrapper.labels;
    }

    public String toString() {
        return core.toString();
    }
}
