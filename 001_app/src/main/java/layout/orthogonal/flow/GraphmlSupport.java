package layout.orthogonal.flow;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A minimum-cost flow solver whose shortest paths come from Dijkstra's search on costs reduced by
 * node potentials, which keep every residual cost non-negative once the costs of the network
 * are; the potentials grow by the distances found in each round.
 */
public class GraphmlSupport extends FlowSolver {
    private long[] potential;

    public int solve(app.graph.Graph network, app.graph.IntMap supply, app.graph.CapacityMap capacities,
            app.graph.CapacityMap costs, app.graph.CapacityMap flow) {
        potential = null;
        return super.solve(network, supply, capacities, costs, flow);
    }

    protected boolean shortestPath(int source, int sink, int[] parent) {
        if (potential == null)
            potential = new long[nodes];
        long[] distance = new long[nodes];
        Arrays.fill(distance, Long.MAX_VALUE);
        Arrays.fill(parent, -1);
        distance[source] = 0;
        PriorityQueue queue = new PriorityQueue((a, b) -> Long.compare(((long[]) a)[0], ((long[]) b)[0]));
        queue.add(new long[] {0, source});
        while (!queue.isEmpty()) {
            long[] entry = (long[]) queue.poll();
            int v = (int) entry[1];
            if (entry[0] > distance[v])
                continue;
            for (int a = first[v]; a >= 0; a = next[a]) {
                int w = head[a];
                if (capacity[a] <= 0)
                    continue;
                long reduced = cost[a] + potential[v] - potential[w];
                if (distance[v] + reduced < distance[w]) {
                    distance[w] = distance[v] + reduced;
                    parent[w] = a;
                    queue.add(new long[] {distance[w], w});
                }
            }
        }
        if (distance[sink] == Long.MAX_VALUE)
            return false;
        for (int v = 0; v < nodes; v++)
            if (distance[v] != Long.MAX_VALUE)
                potential[v] += distance[v];
        return true;
    }
}
