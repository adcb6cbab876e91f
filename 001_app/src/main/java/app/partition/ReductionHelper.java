package app.partition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Cuts a graph down to a forest: the arcs it keeps form a spanning forest in which every arc runs
 * from a parent to its child, so every node keeps at most one incoming arc.
 */
public final class ReductionHelper {
    private ReductionHelper() {
    }

    /**
     * The arcs of a spanning forest found breadth first along the arcs' directions: first from the
     * nodes without incoming arcs (in the graph's order), then from the first node not reached yet,
     * until every node is reached. Self-loops and arcs to nodes reached before are left out.
     */
    public static NodeList findReductionNodes(Graph graph) {
        return forest(graph, null);
    }

    /**
     * The arcs of a spanning forest found as {@link #findReductionNodes} finds it, but with the
     * out arcs of each node taken heaviest first (weights from the map).
     */
    public static NodeList findRedundant(Graph graph, final Attributes weights) {
        return forest(graph, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(weights.getDouble(b), weights.getDouble(a));
            }
        });
    }

    /**
     * The arcs of a minimum spanning forest, arcs taken in either direction: the lightest arcs
     * (weights from the map) that join two nodes not yet joined, lighter arcs first, ties in the
     * graph's order. Self-loops are left out.
     */
    public static NodeList reduce(Graph graph, final Attributes weights) {
        List arcs = new ArrayList();
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next())
            arcs.add(c.getNode());
        Collections.sort(arcs, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(weights.getDouble(a), weights.getDouble(b));
            }
        });
        java.util.Map parent = new java.util.HashMap();
        NodeList tree = new NodeList();
        for (int i = 0; i < arcs.size(); i++) {
            Arc a = (Arc) arcs.get(i);
            Object s = root(parent, a.getSource()), t = root(parent, a.getTarget());
            if (s != t) {
                parent.put(s, t);
                tree.add(a);
            }
        }
        return tree;
    }

    private static Object root(java.util.Map parent, Object node) {
        for (Object up = parent.get(node); up != null; up = parent.get(node))
            node = up;
        return node;
    }

    /**
     * The breadth-first spanning forest, each node's out arcs taken in their order or in the
     * given one.
     */
    private static NodeList forest(Graph graph, Comparator outOrder) {
        NodeList tree = new NodeList();
        Set reached = new HashSet();
        List order = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (it.getFirst().getInDegree() == 0)
                order.add(it.getFirst());
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            order.add(it.getFirst());
        for (int i = 0; i < order.size(); i++) {
            Node start = (Node) order.get(i);
            if (!reached.add(start))
                continue;
            List queue = new ArrayList();
            queue.add(start);
            for (int k = 0; k < queue.size(); k++) {
                List out = new ArrayList();
                for (Arc a = ((Node) queue.get(k)).getFirstOut(); a != null; a = a.nextOut())
                    out.add(a);
                if (outOrder != null)
                    Collections.sort(out, outOrder);
                for (int j = 0; j < out.size(); j++) {
                    Arc a = (Arc) out.get(j);
                    if (reached.add(a.getTarget())) {
                        tree.add(a);
                        queue.add(a.getTarget());
                    }
                }
            }
        }
        return tree;
    }
}
