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
                Node m = a.opposite(n);
                if (a == parentArc.get(n) || a == parentArc.get(m))
                    continue;
                if (!parentArc.containsKey(m)) {
                    parentArc.put(m, a);
                    stack.push(m);
                } else {
                    return closeCycle(n, m, a, parentArc);
                }
            }
        }
        return null;
    }

    /**
     * The cycle an arc outside the search tree closes: the tree path from one end up to the
     * lowest common ancestor, down to the other end, and the arc.
     */
    private static NodeList closeCycle(Node n, Node m, Arc a, Map parentArc) {
        java.util.List up = new java.util.ArrayList();
        for (Node curr = n; curr != null; ) {
            up.add(curr);
            Arc arc = (Arc) parentArc.get(curr);
            curr = arc == null ? null : arc.opposite(curr);
        }
        NodeList down = new NodeList();
        Node meet = m;
        while (!up.contains(meet)) {
            Arc arc = (Arc) parentArc.get(meet);
            down.addFirst(arc);
            meet = arc.opposite(meet);
        }
        NodeList cycle = new NodeList();
        for (Node curr = n; curr != meet; ) {
            Arc arc = (Arc) parentArc.get(curr);
            cycle.addFirst(arc);
            curr = arc.opposite(curr);
        }
        cycle.add(a);
        while (!down.isEmpty())
            cycle.add(down.pollLast());
        return cycle;
    }
}
