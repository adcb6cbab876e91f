/*
 * Holds seven prebuilt cluster algorithms, each a stack of wrappers around one core algorithm,
 * plus helper checks that the core algorithms call from isApplicable and apply. The instances are
 * static, so every caller of getAlgorithms works with the same objects. allZeroWeights decides
 * whether arc weights carry any information, and isSignificant decides which candidates some core
 * algorithms reject.
 */
package app.partition;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import java.util.ArrayList;
import java.util.List;

class AlgorithmRegistry {
    static final ClusterAlgorithm SIMPLE_PARTITIONER = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new PriorityBasedAlgorithm(new NullSource(null), (byte) 0)), true));

    static final ClusterAlgorithm PARTITIONER = new AlgorithmWrapper(new CheckedAlgorithm(new SortedAlgorithm(new FilterAlgorithm(new PriorityBasedAlgorithm(new ScoredWrapper(new NullSource(null)), (byte) 1))), true));

    static final ClusterAlgorithm LOUVAIN = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new ConnectedFilter(new ScoredWrapper(new LouvainAlgorithm(null))))));

    static final ClusterAlgorithm MODULARITY_OPTIMIZER = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new ConnectedFilter(new ScoredWrapper(new LabelPropagationAlgorithm(null))))));

    static final ClusterAlgorithm EDGE_BETWEENNESS = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new ConnectedFilter(new ScoredWrapper(new EdgeBetweennessAlgorithm(null))))));

    static final ClusterAlgorithm COMPONENT_SPLITTER = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new ConnectedFilter(new ComponentAlgorithm(null)))));

    static final ClusterAlgorithm CLUSTER_SEED = new AlgorithmWrapper(new CheckedAlgorithm(new FilterAlgorithm(new ConnectedFilter(new SortedAlgorithm(new HierarchicalAlgorithm(null))))));

    private AlgorithmRegistry() {
    }

    /**
     * Builds a fresh list on each call, so callers may reorder or trim it without touching the
     * static fields; the order here differs from the declaration order and puts PARTITIONER first.
     */
    static List getAlgorithms() {
        ArrayList list = new ArrayList();
        list.add(PARTITIONER);
        list.add(LOUVAIN);
        list.add(SIMPLE_PARTITIONER);
        list.add(MODULARITY_OPTIMIZER);
        list.add(EDGE_BETWEENNESS);
        list.add(COMPONENT_SPLITTER);
        list.add(CLUSTER_SEED);
        return list;
    }

    // True when no weights are given or every arc weight is zero.
    private static boolean allZeroWeights(Graph graph, Attributes weights) {
        boolean singlePass = Flags.SINGLE_PASS;
        // A missing weight attribute counts as all-zero, so callers fall back to unweighted
        // processing.
        if (weights == null) {
            return true;
        }
        ArcIterator iter = graph.arcs();
        int sign;
        while (iter.hasNext()) {
            double val = weights.getDouble(iter.current());
            // Negative weights give sign -1 and so also make the method return false; only an
            // exact 0.0 lets the scan continue.
            sign = val > 0.0D ? 1 : (val == 0.0D ? 0 : -1);
            if (singlePass)
                return (sign & 1) != 0;
            if (sign != 0)
                return false;
            iter.advance();
            if (singlePass)
                break;
        }
        // Reached after every arc was scanned, or at once for a graph with no arcs, so the result
        // is true.
        sign = 1;
        return (sign & 1) != 0;
    }

    private static boolean hasFlag(Candidate candidate) {
        // Mode 0 means the candidate is never treated as significant, whatever attributes the
        // graph has.
        if (candidate.getMode() == 0) {
            return false;
        }
        // Only the presence of the attribute matters; its values are not read.
        Attributes stringAttr = candidate.getGraph().getAttribute(Keys.FLAG_KEY);
        return (stringAttr != null);
    }

    /**
     * EdgeBetweennessAlgorithm and LouvainAlgorithm reject candidates for which this returns true.
     */
    static boolean isSignificant(Candidate candidate) {
        return hasFlag(candidate);
    }

    static boolean allZeroWeights2(Graph graph, Attributes weights) {
        return allZeroWeights(graph, weights);
    }
}
