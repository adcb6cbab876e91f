package app.partition;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Neighbourhood layers of a graph: a breadth-first walk from the start nodes, arcs taken in either
 * direction.
 */
public final class WeightDistributor {
    private WeightDistributor() {
    }

    /**
     * Sets for each node reached from the start nodes its layer: 0 for a start node, else the
     * number of arcs on a shortest path from one. Nodes not reached keep their value.
     */
    public static void distribute(Graph graph, Bundle roots, IntMap layerOf) {
        final boolean[] seen = new boolean[graph.nodeCount()];
        final java.util.List queue = new java.util.ArrayList();
        for (NodeIterator it = roots.nodes(); it.hasCurrent(); it.next()) {
            if (!seen[it.node().getIndex()]) {
                seen[it.node().getIndex()] = true;
                layerOf.setInt(it.node(), 0);
                queue.add(it.node());
            }
        }
        for (int k = 0; k < queue.size(); k++) {
            final Node v = (Node) queue.get(k);
            final int next = layerOf.getInt(v) + 1;
            for (int dir = 0; dir < 2; dir++) {
                for (Arc a = dir == 0 ? v.firstOutEdge() : v.firstInEdge(); a != null; a = dir == 0 ? a.nextOut() : a.nextIn()) {
                    final Node w = a.opposite(v);
                    if (!seen[w.getIndex()]) {
                        seen[w.getIndex()] = true;
                        layerOf.setInt(w, next);
                        queue.add(w);
                    }
                }
            }
        }
    }
}
