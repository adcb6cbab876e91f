package graph.algo;

import java.util.HashMap;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Finds a cycle of a graph, the arcs' directions aside.
 */
public final class CycleFinder {
    private CycleFinder() {
    }

    /**
     * The arcs of a cycle in their order along it, found by a depth-first search; empty when the
     * graph has none.
     */
    public static NodeList findCycle(Graph graph) {
        Map parentArc = new HashMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (parentArc.containsKey(it.node()))
                continue;
            parentArc.put(it.node(), null);
            NodeList cycle = search(it.node(), parentArc);
            if (cycle != null)
                return cycle;
        }
        return new NodeList();
    }

    private static NodeList search(Node root, Map parentArc) {
        java.util.ArrayDeque stack = new java.util.ArrayDeque();
        stack.push(root);
        while (!stack.isEmpty()) {
            Node n = (Node) stack.pop();
            for (ArcIterator arcs = n.newLinkedCursor(); arcs.hasCurrent(); arcs.next()) {
                Arc a = (Arc) arcs.getCurrent();
                if (a == parentArc.get(n))
                    continue;
                Node m = a.opposite(n);
                if (!parentArc.containsKey(m)) {
                    parentArc.put(m, a);
                    stack.push(m);
                } else if (isAncestor(m, n, parentArc)) {
                    NodeList cycle = new NodeList();
                    for (Node curr = n; curr != m; ) {
                        Arc up = (Arc) parentArc.get(curr);
                        cycle.addFirst(up);
                        curr = up.opposite(curr);
                    }
                    cycle.add(a);
                    return cycle;
                }
            }
        }
        return null;
    }

    private static boolean isAncestor(Node m, Node n, Map parentArc) {
        for (Node curr = n; curr != null; ) {
            if (curr == m)
                return true;
            Arc up = (Arc) parentArc.get(curr);
            curr = up == null ? null : up.opposite(curr);
        }
        return false;
    }
}
