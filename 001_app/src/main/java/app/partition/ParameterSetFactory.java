package app.partition;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * The ranks the clusterings order nodes by.
 */
final class ParameterSetFactory {

    private ParameterSetFactory() {
    }

    /**
     * The rank of each node: its score when scores are given, else the summed weight of its arcs
     * (1 each without weights); labelled nodes rank above all others. The second argument, a
     * filter of the nodes to rank, may be null for all.
     */
    static void computeRanks(Graph graph, IntMap rank, Attributes filter, Attributes weights, Attributes scores, Attributes labels) {
        double max = 0;
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            if (filter != null && !filter.getBool(n))
                continue;
            double r = 0;
            if (scores != null) {
                r = scores.getDouble(n);
            } else {
                for (Arc a = n.getFirstOut(); a != null; a = a.getNextSource())
                    r += weights == null ? 1 : weights.getDouble(a);
                for (Arc a = n.getFirstIn(); a != null; a = a.getNextTarget())
                    r += weights == null ? 1 : weights.getDouble(a);
            }
            rank.setDouble(n, r);
            max = Math.max(max, r);
        }
        if (labels != null)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                if (labels.get(it.node()) != null && (filter == null || filter.getBool(it.node())))
                    rank.setDouble(it.node(), rank.getDouble(it.node()) + max + 1);
    }
}
