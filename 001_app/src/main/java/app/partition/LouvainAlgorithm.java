/*
 * Cluster algorithm that hands the graph, a scratch node-to-int map and the weight attribute to
 * LouvainDriver, which fills the result map; any exception makes apply return false.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;

class LouvainAlgorithm implements ClusterAlgorithm {
    public boolean isApplicable(Candidate candidate) {
        // Unlike EdgeBetweennessAlgorithm, there is no edge-count limit.
        return (!candidate.isFinished() && !AlgorithmRegistry.isSignificant(candidate));
    }

    public boolean apply(Graph graph, IntMap resultSlot, Candidate candidate) {
        try {
            IntMap level = graph.newIntMap();
            // The attribute is passed on as fetched, without the all-zero check
            // EdgeBetweennessAlgorithm applies.
            Attributes weights = graph.getAttribute(Keys.WEIGHT);
            (new LouvainDriver()).run(graph, level, weights, resultSlot);
            graph.disposeIntMap(level);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String toString() {
        return "LouvainModularityAlgorithm{}";
    }

    private LouvainAlgorithm() {
    }

    LouvainAlgorithm(NodeRankComparator tag) {
        this();
    }
}
