package app.graph.solver;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.partition.NetworkSimplex;

/**
 * Gives the segments of a filter ranks that keep every constraint and make the weighted sum of
 * the constraint lengths as small as it can be (network simplex); balanced, a segment pulled as
 * much down as up is moved to the middle of the room it has.
 */
public class RankSolver {
    private boolean balanced;

    public void setBalanced(boolean balanced) {
        this.balanced = balanced;
    }

    public void solve(EdgeFilter filter) {
        Graph g = filter.getGraph();
        if (g.nodeCount() == 0)
            return;
        IntMap ranks = g.newIntMap();
        CapacityMap weights = g.newCapacityMap();
        CapacityMap lengths = g.newCapacityMap();
        for (ArcIterator c = g.arcs(); c.hasCurrent(); c.next()) {
            weights.setInt(c.getNode(), filter.getWeight(c.getNode()));
            lengths.setInt(c.getNode(), (int) Math.ceil(filter.getCost(c.getNode())));
        }
        new NetworkSimplex().solve(g, ranks, weights, lengths);
        if (balanced)
            for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next()) {
                Node n = c.getFirst();
                int in = 0, out = 0;
                int low = Integer.MIN_VALUE, high = Integer.MAX_VALUE;
                for (Arc a = n.getFirstIn(); a != null; a = a.getNextIn()) {
                    in += weights.getInt(a);
                    low = Math.max(low, ranks.getInt(a.getSource()) + lengths.getInt(a));
                }
                for (Arc a = n.getFirstOut(); a != null; a = a.getNextOut()) {
                    out += weights.getInt(a);
                    high = Math.min(high, ranks.getInt(a.getTarget()) - lengths.getInt(a));
                }
                if (in == out && low != Integer.MIN_VALUE && high != Integer.MAX_VALUE && low <= high)
                    ranks.setInt(n, (low + high) / 2);
            }
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            filter.nodeOf(c.getFirst()).setRank(ranks.getInt(c.getFirst()));
        g.disposeMap(ranks);
        g.disposeMap(weights);
        g.disposeMap(lengths);
    }
}
