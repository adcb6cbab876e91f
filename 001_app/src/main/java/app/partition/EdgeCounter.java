package app.partition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Groups the nodes of a graph: connected components, edge-betweenness clustering, label
 * propagation, and the point distances the k-means clustering measures with.
 */
public final class EdgeCounter {
    private EdgeCounter() {
    }

    /**
     * Numbers the connected components (arcs taken in either direction) from 0 into the map and
     * returns their count.
     */
    public static int count(Graph graph, IntMap componentOf) {
        Node[] nodes = graph.getNodeArray();
        int[] group = components(nodes, graph.getArcArray(), new boolean[graph.edgeCount()]);
        for (int i = 0; i < nodes.length; i++)
            componentOf.setInt(nodes[i], group[i]);
        return max(group) + 1;
    }

    /**
     * Numbers the connected components of the nodes the filter accepts (all nodes without one)
     * from 0 into the map, those with between minSize and maxSize nodes; every other node gets -1.
     * With directed, a component is a set of nodes reached along the arcs from its first node.
     * Returns the number of components numbered.
     */
    public static int count(Graph graph, IntMap componentOf, Attributes filter, int minSize, int maxSize,
            boolean directed) {
        Node[] nodes = graph.getNodeArray();
        java.util.Map seen = new java.util.HashMap();
        int count = 0;
        for (int i = 0; i < nodes.length; i++)
            componentOf.setInt(nodes[i], -1);
        for (int i = 0; i < nodes.length; i++) {
            if (seen.containsKey(nodes[i]) || filter != null && !filter.getBool(nodes[i]))
                continue;
            java.util.List component = new java.util.ArrayList();
            java.util.ArrayDeque queue = new java.util.ArrayDeque();
            queue.add(nodes[i]);
            seen.put(nodes[i], Boolean.TRUE);
            while (!queue.isEmpty()) {
                Node n = (Node) queue.poll();
                component.add(n);
                for (Arc a = n.getFirstOut(); a != null; a = a.getNextSource())
                    visit(a.getTarget(), filter, seen, queue);
                if (!directed)
                    for (Arc a = n.getFirstIn(); a != null; a = a.getNextTarget())
                        visit(a.getSource(), filter, seen, queue);
            }
            if (component.size() >= minSize && component.size() <= maxSize) {
                for (int j = 0; j < component.size(); j++)
                    componentOf.setInt((Node) component.get(j), count);
                count++;
            }
        }
        return count;
    }

    private static void visit(Node n, Attributes filter, java.util.Map seen, java.util.ArrayDeque queue) {
        if (!seen.containsKey(n) && (filter == null || filter.getBool(n))) {
            seen.put(n, Boolean.TRUE);
            queue.add(n);
        }
    }

    /**
     * Puts every node into component 0; returns the number of components (0 for an empty graph).
     */
    public static int countAll(Graph graph, IntMap componentOf) {
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            componentOf.setInt(it.node(), 0);
        return graph.nodeCount() > 0 ? 1 : 0;
    }

    /**
     * Edge-betweenness clustering: removes the arc that the most shortest paths cross until the
     * graph falls apart, and keeps the grouping with the highest modularity among those with
     * between minGroups and maxGroups groups. Writes the group of each node (from 0) into
     * clusterOf and returns the number of groups. Arc costs default to 1; with directed, paths
     * follow the arcs' direction.
     */
    public static int count(Graph graph, IntMap clusterOf, boolean directed, int minGroups, int maxGroups,
            Attributes costs) {
        int n = graph.nodeCount();
        Arc[] arcs = graph.getArcArray();
        Node[] nodes = graph.getNodeArray();
        boolean[] removed = new boolean[arcs.length];
        int[] best = null;
        double bestModularity = Double.NEGATIVE_INFINITY;
        int[] groups = components(nodes, arcs, removed);
        int count = max(groups) + 1;
        for (int left = arcs.length; ; left--) {
            if (count >= minGroups && count <= maxGroups) {
                double q = modularity(arcs, groups);
                if (best == null || q > bestModularity) {
                    bestModularity = q;
                    best = groups;
                }
            }
            if (left == 0 || count >= maxGroups)
                break;
            double[] betweenness = betweenness(nodes, arcs, removed, directed, costs);
            int top = -1;
            for (int i = 0; i < arcs.length; i++)
                if (!removed[i] && (top < 0 || betweenness[i] > betweenness[top]))
                    top = i;
            removed[top] = true;
            groups = components(nodes, arcs, removed);
            count = max(groups) + 1;
        }
        if (best == null)
            best = groups;
        for (int i = 0; i < n; i++)
            clusterOf.setInt(nodes[i], best[i]);
        return n == 0 ? 0 : max(best) + 1;
    }

    /**
     * Label propagation: each node starts with a label of its own (or its initial label) and takes
     * the label its neighbours carry with the highest total weight, in random order, until no
     * label changes. Node weights scale a neighbour's vote, arc weights the arc's vote. Writes
     * the labels, numbered from 0, into labelOf and returns their count.
     */
    public static int count(Graph graph, IntMap labelOf, Attributes initialLabels, Attributes nodeWeights,
            Attributes arcWeights, Attributes unused) {
        Node[] nodes = graph.getNodeArray();
        int n = nodes.length;
        Object[] label = new Object[n];
        for (int i = 0; i < n; i++) {
            Object initial = initialLabels == null ? null : initialLabels.get(nodes[i]);
            label[i] = initial != null ? initial : Integer.valueOf(i);
        }
        Random random = new Random(42);
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
            order[i] = Integer.valueOf(i);
        boolean changed = true;
        for (int round = 0; changed && round < 100; round++) {
            changed = false;
            java.util.Collections.shuffle(Arrays.asList(order), random);
            for (int k = 0; k < n; k++) {
                Node v = nodes[order[k].intValue()];
                java.util.Map votes = new java.util.LinkedHashMap();
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    vote(votes, label, a, a.getTarget(), nodeWeights, arcWeights);
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    vote(votes, label, a, a.getSource(), nodeWeights, arcWeights);
                Object current = label[v.getIndex()];
                Object chosen = current;
                double top = votes.containsKey(current) ? ((Double) votes.get(current)).doubleValue() : 0;
                for (java.util.Iterator it = votes.entrySet().iterator(); it.hasNext(); ) {
                    java.util.Map.Entry e = (java.util.Map.Entry) it.next();
                    if (((Double) e.getValue()).doubleValue() > top) {
                        top = ((Double) e.getValue()).doubleValue();
                        chosen = e.getKey();
                    }
                }
                if (!chosen.equals(current)) {
                    label[v.getIndex()] = chosen;
                    changed = true;
                }
            }
        }
        List distinct = new ArrayList();
        for (int i = 0; i < n; i++) {
            int index = distinct.indexOf(label[i]);
            if (index < 0) {
                index = distinct.size();
                distinct.add(label[i]);
            }
            labelOf.setInt(nodes[i], index);
        }
        return distinct.size();
    }

    private static void vote(java.util.Map votes, Object[] label, Arc a, Node neighbour, Attributes nodeWeights,
            Attributes arcWeights) {
        if (a.isLoop())
            return;
        double w = (nodeWeights == null ? 1 : nodeWeights.getDouble(neighbour))
            * (arcWeights == null ? 1 : arcWeights.getDouble(a));
        Object l = label[neighbour.getIndex()];
        Double sum = (Double) votes.get(l);
        votes.put(l, Double.valueOf((sum == null ? 0 : sum.doubleValue()) + w));
    }

    /**
     * The distance of two points: metric 0 is the Euclidean distance, 1 the sum of the coordinate
     * differences, 2 the largest of them.
     */
    public static double compute(Distance p, Distance q, byte metric) {
        double dx = Math.abs(p.getX() - q.getX()), dy = Math.abs(p.getY() - q.getY());
        switch (metric) {
            case 1:
                return dx + dy;
            case 2:
                return Math.max(dx, dy);
            default:
                return Math.sqrt(dx * dx + dy * dy);
        }
    }

    /** The components of the graph without the removed arcs, numbered from 0 by their first node. */
    private static int[] components(Node[] nodes, Arc[] arcs, boolean[] removed) {
        int[] group = new int[nodes.length];
        Arrays.fill(group, -1);
        int count = 0;
        for (int s = 0; s < nodes.length; s++) {
            if (group[s] >= 0)
                continue;
            List queue = new ArrayList();
            queue.add(nodes[s]);
            group[s] = count;
            for (int k = 0; k < queue.size(); k++) {
                Node v = (Node) queue.get(k);
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    reach(a, a.getTarget(), removed, group, count, queue);
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    reach(a, a.getSource(), removed, group, count, queue);
            }
            count++;
        }
        return group;
    }

    private static void reach(Arc a, Node w, boolean[] removed, int[] group, int count, List queue) {
        if (!removed[a.getIndex()] && group[w.getIndex()] < 0) {
            group[w.getIndex()] = count;
            queue.add(w);
        }
    }

    private static int max(int[] values) {
        int m = -1;
        for (int i = 0; i < values.length; i++)
            m = Math.max(m, values[i]);
        return m;
    }

    /** Newman's modularity of the grouping on all arcs of the graph, arcs taken undirected. */
    private static double modularity(Arc[] arcs, int[] group) {
        if (arcs.length == 0)
            return 0;
        int groups = max(group) + 1;
        double[] inside = new double[groups], degree = new double[groups];
        for (int i = 0; i < arcs.length; i++) {
            int gs = group[arcs[i].getSource().getIndex()], gt = group[arcs[i].getTarget().getIndex()];
            if (gs == gt)
                inside[gs]++;
            degree[gs]++;
            degree[gt]++;
        }
        double m = arcs.length, q = 0;
        for (int g = 0; g < groups; g++)
            q += inside[g] / m - (degree[g] / (2 * m)) * (degree[g] / (2 * m));
        return q;
    }

    /**
     * Brandes' edge betweenness over the arcs not removed: for every source, shortest paths by
     * arc cost (1 without costs), and each arc's share of the paths through it.
     */
    private static double[] betweenness(Node[] nodes, Arc[] arcs, boolean[] removed, boolean directed,
            Attributes costs) {
        int n = nodes.length;
        double[] result = new double[arcs.length];
        for (int s = 0; s < n; s++) {
            double[] dist = new double[n];
            double[] paths = new double[n];
            double[] dependency = new double[n];
            List[] via = new List[n];
            Arrays.fill(dist, Double.POSITIVE_INFINITY);
            dist[s] = 0;
            paths[s] = 1;
            List settled = new ArrayList();
            boolean[] done = new boolean[n];
            while (true) {
                int v = -1;
                for (int i = 0; i < n; i++)
                    if (!done[i] && dist[i] < Double.POSITIVE_INFINITY && (v < 0 || dist[i] < dist[v]))
                        v = i;
                if (v < 0)
                    break;
                done[v] = true;
                settled.add(Integer.valueOf(v));
                Node node = nodes[v];
                for (Arc a = node.firstOutEdge(); a != null; a = a.nextOut())
                    relax(a, v, a.getTarget().getIndex(), removed, costs, dist, paths, via, done);
                if (!directed)
                    for (Arc a = node.firstInEdge(); a != null; a = a.nextIn())
                        relax(a, v, a.getSource().getIndex(), removed, costs, dist, paths, via, done);
            }
            for (int k = settled.size() - 1; k >= 0; k--) {
                int w = ((Integer) settled.get(k)).intValue();
                if (via[w] == null)
                    continue;
                for (int j = 0; j < via[w].size(); j++) {
                    Object[] step = (Object[]) via[w].get(j);
                    int v = ((Integer) step[0]).intValue();
                    Arc a = (Arc) step[1];
                    double share = paths[v] / paths[w] * (1 + dependency[w]);
                    result[a.getIndex()] += share;
                    dependency[v] += share;
                }
            }
        }
        return result;
    }

    private static void relax(Arc a, int v, int w, boolean[] removed, Attributes costs, double[] dist,
            double[] paths, List[] via, boolean[] done) {
        if (removed[a.getIndex()] || done[w] || v == w)
            return;
        double d = dist[v] + (costs == null ? 1 : costs.getDouble(a));
        if (d < dist[w] - 1e-9) {
            dist[w] = d;
            paths[w] = paths[v];
            via[w] = new ArrayList();
            via[w].add(new Object[] {Integer.valueOf(v), a});
        } else if (Math.abs(d - dist[w]) <= 1e-9) {
            paths[w] += paths[v];
            via[w].add(new Object[] {Integer.valueOf(v), a});
        }
    }
}
