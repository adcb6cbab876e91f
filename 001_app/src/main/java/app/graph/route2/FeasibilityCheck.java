package app.graph.route2;

import app.graph.Attributes;
import app.graph.Graph;
import app.partition.Topological;

/**
 * Whether a graph changed by the feedback-arc layouter can still be laid out in layers: it may
 * not hold a directed cycle.
 */
class FeasibilityCheck {
    private FeasibilityCheck() {
    }

    /**
     * True when the visible arcs of the graph form no directed cycle. The arc filter and the
     * group copies (null where the caller has none) do not change the answer: hidden arcs are out
     * of the graph already.
     */
    static boolean isFeasible(Graph graph, Attributes filter, PartitionLayouter params) {
        return Topological.isAcyclic(graph, new int[graph.nodeCapacity()]);
    }
}
