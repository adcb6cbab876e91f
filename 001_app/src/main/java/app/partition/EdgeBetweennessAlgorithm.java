/*
 * Cluster algorithm that asks EdgeCounter for a component index per node and turns the result into
 * a three-level label tree: one root, one label per component and one leaf label per node. It
 * accepts only unfinished, non-significant candidates on graphs with fewer than 500 edges. Arc
 * weights are used only when at least one is non-zero, and any exception during apply yields false
 * instead of propagating.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

class EdgeBetweennessAlgorithm implements ClusterAlgorithm {
    public boolean isApplicable(Candidate candidate) {
        // The 500-edge cap restricts this algorithm to small graphs; LouvainAlgorithm has no such
        // cap.
        return (!candidate.isFinished() && !AlgorithmRegistry.isSignificant(candidate) && candidate.getGraph().edgeCount() < 500);
    }

    public boolean apply(Graph graph, IntMap resultSlot, Candidate candidate) {
        boolean singlePass = Flags.SINGLE_PASS;
        try {
            IntMap level = graph.newIntMap();
            Attributes weights = graph.getAttribute(Keys.WEIGHT);
            boolean useWeights = false;
            if (true)
                try {
                    // Weights are used only when the attribute exists and at least one arc weight
                    // is non-zero.
                    useWeights = !AlgorithmRegistry.allZeroWeights2(graph, weights);
                } catch (Exception ex) {
                    throw ex;
                }
            // The returned count sizes the clusters array, so every value written into level must
            // lie in 0..comps-1 or the lookup below throws and apply returns false.
            int comps = EdgeCounter.count(graph, level, useWeights, 0, graph.arcCount(), null);
            // Leaf labels hang under component labels, which hang under this shared root.
            NodeLabel root = new NodeLabel(null, true);
            NodeLabel[] clusters = new NodeLabel[comps];
            int i = 0;
            if (true) {
                while (true) {
                    if (i < clusters.length) {
                        clusters[i] = new NodeLabel(root, true);
                        i++;
                        if (!singlePass) {
                            continue;
                        }
                    }
                    break;
                }
            }
            NodeIterator nIter = graph.nodes();
            if (true) {
                while (true) {
                    if (nIter.hasNext()) {
                        Node n = nIter.node();
                        // Nodes with the same level value get the same parent label, which is what
                        // groups them into one cluster.
                        NodeLabel lbl = clusters[level.getInt(n)];
                        if (true) {
                            try {
                                NodeLabel nodeLab = new NodeLabel(lbl, false);
                                resultSlot.put(n, nodeLab);
                                nIter.advance();
                                if (singlePass)
                                    return true;
                                if (!singlePass)
                                    continue;
                            } catch (Exception ex) {
                                throw ex;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            // The scratch level map is released once every node has a label.
            graph.disposeIntMap(level);
            return true;
        } catch (Exception ex) {
            // Any failure, including an out-of-range component index, reports the graph as not
            // handled.
            return false;
        }
    }

    public String toString() {
        return "EdgeBetweennessAlgorithm{}";
    }

    private EdgeBetweennessAlgorithm() {
    }

    EdgeBetweennessAlgorithm(NodeRankComparator tag) {
        this();
    }
}
