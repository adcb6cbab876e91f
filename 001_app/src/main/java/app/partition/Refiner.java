package app.partition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;

/**
 * The edge betweenness within a cluster: for every arc of the cluster, the number of shortest
 * paths between its nodes that cross the arc (Brandes). Paths follow the arcs' direction when
 * directed; arc lengths come from the costs (1 each without).
 */
final class Refiner {

    private Refiner() {
    }

    static void refine(Graph graph, List nodes, List arcs, CapacityMap weights, boolean directed) {
        refine(graph, nodes, arcs, weights, directed, null);
    }

    static void refine(Graph graph, List nodes, List arcs, CapacityMap weights, boolean directed, Attributes costs) {
        Set inside = new HashSet(arcs);
        for (Object a : arcs)
            weights.setDouble(a, 0);
        for (Object s : nodes) {
            Map dist = new HashMap();
            Map sigma = new HashMap();
            Map preds = new HashMap();
            List order = new ArrayList();
            java.util.PriorityQueue queue = new java.util.PriorityQueue(11, (x, y) -> Double.compare((Double) dist.get(x), (Double) dist.get(y)));
            dist.put(s, 0.0);
            sigma.put(s, 1.0);
            queue.add(s);
            Set done = new HashSet();
            while (!queue.isEmpty()) {
                Node v = (Node) queue.poll();
                if (!done.add(v))
                    continue;
                order.add(v);
                List out = new ArrayList();
                for (Arc a = v.getFirstOut(); a != null; a = a.getNextSource())
                    out.add(a);
                if (!directed)
                    for (Arc a = v.getFirstIn(); a != null; a = a.getNextTarget())
                        out.add(a);
                for (Object o : out) {
                    Arc a = (Arc) o;
                    if (!inside.contains(a))
                        continue;
                    Node w = a.opposite(v);
                    double d = (Double) dist.get(v) + (costs == null ? 1 : costs.getDouble(a));
                    Double old = (Double) dist.get(w);
                    if (old == null || d < old - 1e-9) {
                        dist.put(w, d);
                        sigma.put(w, sigma.get(v));
                        List p = new ArrayList();
                        p.add(a);
                        preds.put(w, p);
                        queue.add(w);
                    } else if (Math.abs(d - old) <= 1e-9) {
                        sigma.put(w, (Double) sigma.get(w) + (Double) sigma.get(v));
                        ((List) preds.get(w)).add(a);
                    }
                }
            }
            Map delta = new HashMap();
            for (int i = order.size() - 1; i >= 0; i--) {
                Node w = (Node) order.get(i);
                double dw = delta.containsKey(w) ? (Double) delta.get(w) : 0;
                List p = (List) preds.get(w);
                if (p == null)
                    continue;
                for (Object o : p) {
                    Arc a = (Arc) o;
                    Node v = a.opposite(w);
                    double c = (Double) sigma.get(v) / (Double) sigma.get(w) * (1 + dw);
                    weights.setDouble(a, weights.getDouble(a) + c);
                    delta.put(v, (delta.containsKey(v) ? (Double) delta.get(v) : 0) + c);
                }
            }
        }
    }
}
