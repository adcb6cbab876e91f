package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Solves a minimum-cost flow problem on a network: nodes with a supply (positive) or a demand
 * (negative), arcs with a capacity and a cost per unit. The flow is built up by successive
 * shortest paths from the supplies to the demands in the residual network; how those paths are
 * found is up to the subclass.
 */
public abstract class FlowSolver {
    /**
     * The capacity that stands for no bound.
     */
    public static final int UNBOUNDED = Integer.MAX_VALUE / 4;

    // residual network: arc 2i runs along network arc i, arc 2i+1 back
    protected int nodes;
    protected int[] head, next, first, capacity, cost;

    /**
     * Finds a minimum-cost flow meeting every supply and demand and writes it into flow (an int
     * per arc); returns its cost. Throws if the supplies cannot all be met.
     */
    public int solve(Graph network, IntMap supply, CapacityMap capacities, CapacityMap costs, CapacityMap flow) {
        Node[] byIndex = network.getNodeArray();
        Arc[] arcs = network.getArcArray();
        int n = byIndex.length;
        nodes = n + 2;
        int source = n, sink = n + 1;
        int extra = 0;
        for (int i = 0; i < n; i++)
            if (supply.getInt(byIndex[i]) != 0)
                extra++;
        int size = 2 * (arcs.length + extra);
        head = new int[size];
        next = new int[size];
        capacity = new int[size];
        cost = new int[size];
        first = new int[nodes];
        java.util.Arrays.fill(first, -1);
        java.util.Map index = new java.util.HashMap();
        for (int i = 0; i < n; i++)
            index.put(byIndex[i], i);
        int count = 0;
        for (int i = 0; i < arcs.length; i++)
            count = add(count, (Integer) index.get(arcs[i].getSource()), (Integer) index.get(arcs[i].getTarget()),
                    capacities.getInt(arcs[i]), costs.getInt(arcs[i]));
        int total = 0;
        for (int i = 0; i < n; i++) {
            int s = supply.getInt(byIndex[i]);
            if (s > 0) {
                count = add(count, source, i, s, 0);
                total += s;
            } else if (s < 0)
                count = add(count, i, sink, -s, 0);
        }
        int sent = 0, price = 0;
        int[] parent = new int[nodes];
        while (sent < total) {
            if (!shortestPath(source, sink, parent))
                throw new IllegalStateException("no feasible flow: " + sent + " of " + total + " units");
            int amount = total - sent;
            for (int v = sink; v != source; v = head[parent[v] ^ 1])
                amount = Math.min(amount, capacity[parent[v]]);
            for (int v = sink; v != source; v = head[parent[v] ^ 1]) {
                capacity[parent[v]] -= amount;
                capacity[parent[v] ^ 1] += amount;
                price += amount * cost[parent[v]];
            }
            sent += amount;
        }
        for (int i = 0; i < arcs.length; i++)
            flow.setInt(arcs[i], capacity[2 * i + 1]);
        return price;
    }

    private int add(int count, int from, int to, int cap, int price) {
        head[count] = to;
        capacity[count] = cap;
        cost[count] = price;
        next[count] = first[from];
        first[from] = count++;
        head[count] = from;
        capacity[count] = 0;
        cost[count] = -price;
        next[count] = first[to];
        first[to] = count++;
        return count;
    }

    /**
     * Finds a cheapest path with free capacity from source to sink in the residual network and
     * records for every node on it the residual arc it is reached by; false if there is none.
     */
    protected abstract boolean shortestPath(int source, int sink, int[] parent);
}
