package layout.orthogonal.flow;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A minimum-cost flow solver whose shortest paths come from a queue-based Bellman-Ford search,
 * which copes with the negative costs of the residual arcs directly.
 */
public class PathList extends FlowSolver {
    protected boolean shortestPath(int source, int sink, int[] parent) {
        long[] distance = new long[nodes];
        boolean[] queued = new boolean[nodes];
        Arrays.fill(distance, Long.MAX_VALUE);
        Arrays.fill(parent, -1);
        distance[source] = 0;
        ArrayDeque queue = new ArrayDeque();
        queue.add(source);
        queued[source] = true;
        while (!queue.isEmpty()) {
            int v = (Integer) queue.poll();
            queued[v] = false;
            for (int a = first[v]; a >= 0; a = next[a]) {
                int w = head[a];
                if (capacity[a] > 0 && distance[v] + cost[a] < distance[w]) {
                    distance[w] = distance[v] + cost[a];
                    parent[w] = a;
                    if (!queued[w]) {
                        queued[w] = true;
                        queue.add(w);
                    }
                }
            }
        }
        return distance[sink] != Long.MAX_VALUE;
    }
}
