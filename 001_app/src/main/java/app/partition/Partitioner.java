package app.partition;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import layout.orthogonal.flow.FlowSolver;

/**
 * Minimum-cost flow with bounds on the arcs, and the node potentials that prove it optimal.
 */
public final class Partitioner {
    private Partitioner() {
    }

    /**
     * Finds a cheapest flow that sends each node's supply (negative: demand) through the arcs, each
     * arc carrying between its lower and upper bound; writes the flow of each arc into flow and a
     * potential of each node into potential, such that every arc that could carry more runs to a
     * potential at most its cost above its source's, and every arc that could carry less to one
     * at least its cost above. Returns the cost of the flow; throws when no flow meets the
     * supplies.
     */
    public static int partition(Graph g, Attributes lower, Attributes upper, CapacityMap cost, IntMap supply,
            CapacityMap flow, IntMap potential) {
        // the lower bounds are sent first; what remains is a flow from 0 up to upper - lower
        Arc[] arcs = g.getArcArray();
        IntMap rest = g.newIntMap();
        CapacityMap capacity = g.newCapacityMap();
        Node[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++)
            rest.setInt(nodes[i], supply.getInt(nodes[i]));
        int base = 0;
        for (int i = 0; i < arcs.length; i++) {
            int l = lower.getInt(arcs[i]);
            capacity.setInt(arcs[i], upper.getInt(arcs[i]) - l);
            rest.setInt(arcs[i].getSource(), rest.getInt(arcs[i].getSource()) - l);
            rest.setInt(arcs[i].getTarget(), rest.getInt(arcs[i].getTarget()) + l);
            base += l * cost.getInt(arcs[i]);
        }
        Residual solver = new Residual();
        int price;
        try {
            price = base + solver.solve(g, rest, capacity, cost, flow);
        } finally {
            g.disposeIntMap(rest);
            g.disposeCapacityMap(capacity);
        }
        for (int i = 0; i < arcs.length; i++)
            flow.setInt(arcs[i], flow.getInt(arcs[i]) + lower.getInt(arcs[i]));
        long[] distance = solver.distances(nodes.length);
        for (int i = 0; i < nodes.length; i++)
            potential.setInt(nodes[i], (int) distance[i]);
        return price;
    }

    /**
     * Successive shortest paths by Bellman-Ford, so that arcs of negative cost are allowed; after
     * the flow, the distances in the residual network from all nodes at once are the potentials.
     */
    private static final class Residual extends FlowSolver {
        protected boolean shortestPath(int source, int sink, int[] parent) {
            long[] distance = new long[nodes];
            java.util.Arrays.fill(distance, Long.MAX_VALUE);
            java.util.Arrays.fill(parent, -1);
            distance[source] = 0;
            relax(distance, parent);
            return distance[sink] != Long.MAX_VALUE;
        }

        private void relax(long[] distance, int[] parent) {
            for (int round = 0; round < nodes; round++) {
                boolean changed = false;
                for (int v = 0; v < nodes; v++) {
                    if (distance[v] == Long.MAX_VALUE)
                        continue;
                    for (int a = first[v]; a >= 0; a = next[a])
                        if (capacity[a] > 0 && distance[v] + cost[a] < distance[head[a]]) {
                            distance[head[a]] = distance[v] + cost[a];
                            parent[head[a]] = a;
                            changed = true;
                        }
                }
                if (!changed)
                    return;
            }
            throw new IllegalStateException("negative cycle in the residual network");
        }

        /**
         * The distances of the first n nodes in the residual network, every node a start at 0.
         */
        long[] distances(int n) {
            long[] distance = new long[nodes];
            int[] parent = new int[nodes];
            relax(distance, parent);
            long[] result = new long[n];
            long least = 0;
            for (int i = 0; i < n; i++)
                least = Math.min(least, distance[i]);
            for (int i = 0; i < n; i++)
                result[i] = distance[i] - least;
            return result;
        }
    }

    /**
     * The nodes of one connected part of the graph (along its visible arcs, either direction):
     * the largest part when asked for it, else the part of the first node. Empty for an empty graph.
     */
    public static Bundle partition(Graph graph, boolean largest) {
        Bundle[] parts = GraphUtil.connectedComponents(graph);
        Bundle chosen = new Bundle();
        for (int i = 0; i < parts.length; i++) {
            if (i == 0 || largest && parts[i].size() > chosen.size()) {
                chosen = parts[i];
            }
        }
        return chosen;
    }
}
