package app.partition;

import java.util.HashMap;
import java.util.Map;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Finds the arcs of a cycle of a graph.
 */
public final class NodeSelector {

    private NodeSelector() {
    }

    /**
     * The arcs of one cycle, in order (directed: following the arcs' directions), or an empty list
     * when the graph has none.
     */
    public static NodeList select(Graph graph, boolean directed) {
        Map state = new HashMap();      // node -> 1 on the stack, 2 done
        Map via = new HashMap();        // node -> arc it was reached by
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (!state.containsKey(it.node())) {
                NodeList cycle = search(it.node(), directed, state, via);
                if (cycle != null) {
                    return cycle;
                }
            }
        }
        return new NodeList();
    }

    private static NodeList search(Node start, boolean directed, Map state, Map via) {
        java.util.ArrayDeque stack = new java.util.ArrayDeque();
        java.util.ArrayDeque arcs = new java.util.ArrayDeque();
        state.put(start, 1);
        stack.push(start);
        arcs.push(outArcs(start, directed));
        while (!stack.isEmpty()) {
            Node node = (Node) stack.peek();
            java.util.Iterator it = (java.util.Iterator) arcs.peek();
            if (!it.hasNext()) {
                state.put(node, 2);
                stack.pop();
                arcs.pop();
                continue;
            }
            Arc arc = (Arc) it.next();
            if (!directed && arc == via.get(node)) {
                continue;
            }
            Node next = arc.opposite(node);
            Object s = state.get(next);
            if (s == null) {
                state.put(next, 1);
                via.put(next, arc);
                stack.push(next);
                arcs.push(outArcs(next, directed));
            } else if (((Integer) s) == 1) {
                NodeList cycle = new NodeList();
                cycle.add(arc);
                for (Node n = node; n != next; ) {
                    Arc back = (Arc) via.get(n);
                    cycle.addFirst(back);
                    n = back.opposite(n);
                }
                return cycle;
            }
        }
        return null;
    }

    private static java.util.Iterator outArcs(Node node, boolean directed) {
        java.util.List list = new java.util.ArrayList();
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextSource()) {
            list.add(a);
        }
        if (!directed) {
            for (Arc a = node.getFirstIn(); a != null; a = a.getNextTarget()) {
                list.add(a);
            }
        }
        return list.iterator();
    }
}
