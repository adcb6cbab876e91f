package app.partition;

import java.util.ArrayList;
import java.util.Iterator;

import app.graph.Arc;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Clusters a graph with every applicable algorithm of the registry, each on its own copy of the
 * graph, and keeps the clustering of the best modularity.
 */
class NodeLookup {
    /** node attribute: the type of each node; clusters do not mix types */
    static final Object KEY = "app.partition.NodeLookup.KEY";

    private final boolean coreEnabled;
    private final boolean globalCallbacks;
    private ClusterAlgorithm chosen;

    NodeLookup(boolean parallel) {
        this.coreEnabled = parallel;
        this.globalCallbacks = parallel;
    }

    /**
     * Whether each algorithm works on a copy of the graph (needed when they run in parallel).
     */
    boolean isCoreEnabled() {
        return coreEnabled;
    }

    static boolean useGlobalCallbacks(NodeLookup lookup) {
        return lookup.globalCallbacks;
    }

    static void recordCriteria(NodeLookup lookup, ClusterAlgorithm algorithm) {
        lookup.chosen = algorithm;
    }

    /**
     * The algorithm whose clustering was kept by the last run.
     */
    ClusterAlgorithm getChosen() {
        return chosen;
    }

    /**
     * Copies the nodes and arcs of source into target; nodeMap gives the original of each copy.
     */
    static void copyInto(Graph source, Graph target, IntMap nodeMap) {
        java.util.Map copies = new java.util.HashMap();
        for (NodeIterator it = source.nodes(); it.hasCurrent(); it.next()) {
            Node copy = target.createNode();
            copies.put(it.node(), copy);
            nodeMap.set(copy, it.node());
        }
        for (Arc a : source.getArcArray())
            target.createEdge((Node) copies.get(a.getSource()), (Node) copies.get(a.getTarget()));
    }

    /**
     * Runs the applicable algorithms and writes the NodeLabel of each node of the best clustering
     * into result; false when none applies.
     */
    boolean run(Graph graph, DataAccessor result, Candidate state) {
        CriteriaState builder = new CriteriaState(this, graph, state);
        CriteriaState.setKeepCore(builder, true);
        ArrayList jobs = new ArrayList();
        for (Iterator it = AlgorithmRegistry.getAlgorithms().iterator(); it.hasNext(); ) {
            ClusterAlgorithm algorithm = (ClusterAlgorithm) it.next();
            if (algorithm.isApplicable(state))
                jobs.add(new ComponentJob(algorithm, builder));
        }
        if (jobs.isEmpty())
            return false;
        builder.setComponents(jobs);
        builder.dispatch();
        builder.emitBest(result);
        builder.releaseAll();
        return true;
    }
}
