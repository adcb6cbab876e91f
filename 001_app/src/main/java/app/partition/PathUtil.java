package app.partition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

/**
 * Shortest paths: the lengths of the shortest paths between nodes, arcs followed in their
 * direction or in both.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /**
     * The shortest path lengths between all pairs of nodes, by node index, each arc as long as its
     * cost (by arc index); unreachable pairs get positive infinity.
     */
    public static void computeDistances(Graph graph, boolean directed, double[] arcCosts, double[][] dist) {
        Node[] nodes = graph.getNodeArray();
        for (int s = 0; s < nodes.length; s++) {
            Arrays.fill(dist[s], Double.POSITIVE_INFINITY);
            dist[s][s] = 0;
            boolean[] done = new boolean[nodes.length];
            while (true) {
                int v = -1;
                for (int i = 0; i < nodes.length; i++)
                    if (!done[i] && dist[s][i] < Double.POSITIVE_INFINITY && (v < 0 || dist[s][i] < dist[s][v]))
                        v = i;
                if (v < 0)
                    break;
                done[v] = true;
                for (Arc a = nodes[v].firstOutEdge(); a != null; a = a.nextOut())
                    relax(dist[s], v, a.getTarget().getIndex(), arcCosts[a.getIndex()]);
                if (!directed)
                    for (Arc a = nodes[v].firstInEdge(); a != null; a = a.nextIn())
                        relax(dist[s], v, a.getSource().getIndex(), arcCosts[a.getIndex()]);
            }
        }
    }

    private static void relax(double[] dist, int v, int w, double cost) {
        if (dist[v] + cost < dist[w])
            dist[w] = dist[v] + cost;
    }

    /**
     * The number of arcs on the shortest paths from the source to every node, by node index;
     * unreachable nodes get positive infinity.
     */
    public static void computeDistances(Graph graph, Node source, boolean directed, double[] dist) {
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        dist[source.getIndex()] = 0;
        List queue = new ArrayList();
        queue.add(source);
        for (int k = 0; k < queue.size(); k++) {
            Node v = (Node) queue.get(k);
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                reach(dist, v, a.getTarget(), queue);
            if (!directed)
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    reach(dist, v, a.getSource(), queue);
        }
    }

    private static void reach(double[] dist, Node v, Node w, List queue) {
        if (dist[w.getIndex()] == Double.POSITIVE_INFINITY) {
            dist[w.getIndex()] = dist[v.getIndex()] + 1;
            queue.add(w);
        }
    }

    /**
     * Dijkstra from the source, arcs followed in their direction (or both ways), each as long as
     * its weight (1 without weights): writes the distance of each node (Double.MAX_VALUE when not
     * reached) and the arc it was reached by (null for the source and unreached nodes).
     */
    public static void prepare(Graph graph, Node source, boolean directed, app.graph.Attributes weights,
            app.graph.IntMap distances, app.graph.IntMap reachedBy) {
        for (app.graph.NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            distances.setDouble(it.node(), Double.MAX_VALUE);
            reachedBy.set(it.node(), null);
        }
        distances.setDouble(source, 0);
        java.util.PriorityQueue queue = new java.util.PriorityQueue(11,
            (a, b) -> Double.compare(((double[]) a)[0], ((double[]) b)[0]));
        Node[] nodes = graph.getNodeArray();
        java.util.Map index = new java.util.HashMap();
        for (int i = 0; i < nodes.length; i++)
            index.put(nodes[i], i);
        queue.add(new double[] {0, (Integer) index.get(source)});
        while (!queue.isEmpty()) {
            double[] top = (double[]) queue.poll();
            Node v = nodes[(int) top[1]];
            if (top[0] > distances.getDouble(v))
                continue;
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                settle(a, a.getTarget(), v, weights, distances, reachedBy, queue, index);
            if (!directed)
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    settle(a, a.getSource(), v, weights, distances, reachedBy, queue, index);
        }
    }

    private static void settle(Arc a, Node w, Node v, app.graph.Attributes weights, app.graph.IntMap distances,
            app.graph.IntMap reachedBy, java.util.PriorityQueue queue, java.util.Map index) {
        double d = distances.getDouble(v) + (weights == null ? 1 : weights.getDouble(a));
        if (d < distances.getDouble(w)) {
            distances.setDouble(w, d);
            reachedBy.set(w, a);
            queue.add(new double[] {d, (Integer) index.get(w)});
        }
    }
    /**
     * A cost per arc (by arc index) of 1 each, so the cost of a path counts its arcs.
     */
    public static double[] arcCosts(Graph graph) {
        double[] costs = new double[graph.edgeCount()];
        Arrays.fill(costs, 1);
        return costs;
    }

    /**
     * The arcs of a cheapest path from source to target (see {@link #shortestCost}); empty when
     * the target is not reached.
     */
    public static app.graph.NodeList shortestPath(Graph graph, Node source, Node target, boolean directed,
            double[] costs) {
        Arc[] predecessors = new Arc[graph.nodeCount()];
        shortestCost(graph, source, target, directed, costs, predecessors);
        return extractPath(source, target, predecessors);
    }

    /**
     * Dijkstra from the source, arcs followed in their direction (or both ways), each costing its
     * entry of costs (by arc index): returns the cost of a cheapest path to the target (positive
     * infinity when not reached) and writes, by node index, the arc each reached node was reached by.
     */
    public static double shortestCost(Graph graph, Node source, Node target, boolean directed, double[] costs,
            Arc[] predecessors) {
        double[] dist = new double[graph.nodeCount()];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(predecessors, null);
        dist[source.getIndex()] = 0;
        java.util.PriorityQueue queue = new java.util.PriorityQueue(11,
            (a, b) -> Double.compare((Double) ((Object[]) a)[0], (Double) ((Object[]) b)[0]));
        queue.add(new Object[] {0.0, source});
        while (!queue.isEmpty()) {
            Object[] top = (Object[]) queue.poll();
            Node v = (Node) top[1];
            double d = (Double) top[0];
            if (d > dist[v.getIndex()])
                continue;
            if (v == target)
                break;
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                relax(a, a.getTarget(), d, costs, dist, predecessors, queue);
            if (!directed)
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    relax(a, a.getSource(), d, costs, dist, predecessors, queue);
        }
        return dist[target.getIndex()];
    }

    private static void relax(Arc a, Node w, double d, double[] costs, double[] dist, Arc[] predecessors,
            java.util.PriorityQueue queue) {
        double next = d + costs[a.getIndex()];
        if (next < dist[w.getIndex()]) {
            dist[w.getIndex()] = next;
            predecessors[w.getIndex()] = a;
            queue.add(new Object[] {next, w});
        }
    }

    /**
     * The arcs from source to target, following the arcs the nodes were reached by (by node index)
     * back from the target; empty when the target was not reached.
     */
    public static app.graph.NodeList extractPath(Node source, Node target, Arc[] predecessors) {
        app.graph.NodeList path = new app.graph.NodeList();
        for (Node v = target; v != source; ) {
            Arc a = predecessors[v.getIndex()];
            if (a == null) {
                path.clear();
                break;
            }
            path.prepend(a);
            v = a.getTarget() == v ? a.getSource() : a.getTarget();
        }
        return path;
    }
}
