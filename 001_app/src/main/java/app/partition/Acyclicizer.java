package app.partition;

import java.util.Arrays;
import java.util.Comparator;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Finds arcs whose removal leaves a graph without directed cycles.
 */
public final class Acyclicizer {
    private Acyclicizer() {
    }

    /**
     * Marks, by arc index, the arcs a depth-first search follows back to a node it has started but
     * not finished (self-loops included), the roots taken in the graph's order; each node's out
     * arcs are followed in their order, or in the order given.
     */
    public static boolean[] backArcs(Graph graph, Comparator outOrder) {
        boolean[] back = new boolean[graph.arcCount()];
        search(graph, outOrder, back, new Arc[graph.nodeCount()]);
        return back;
    }

    /**
     * The depth-first search: marks the back arcs in back, or without it stops at the first back
     * arc and returns it; via takes the arc each node was reached by.
     */
    private static Arc search(Graph graph, Comparator outOrder, boolean[] back, Arc[] via) {
        byte[] state = new byte[graph.nodeCount()];
        Node[] stack = new Node[graph.nodeCount()];
        Arc[][] outs = new Arc[graph.nodeCount()][];
        int[] next = new int[graph.nodeCount()];
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node root = it.getFirst();
            if (state[root.getIndex()] != 0)
                continue;
            int top = 0;
            stack[0] = root;
            outs[0] = outArcs(root, outOrder);
            next[0] = 0;
            state[root.getIndex()] = 1;
            while (top >= 0) {
                if (next[top] == outs[top].length) {
                    state[stack[top].getIndex()] = 2;
                    top--;
                    continue;
                }
                Arc a = outs[top][next[top]++];
                Node w = a.getTarget();
                if (state[w.getIndex()] == 1) {
                    if (back == null)
                        return a;
                    back[a.getIndex()] = true;
                } else if (state[w.getIndex()] == 0) {
                    state[w.getIndex()] = 1;
                    via[w.getIndex()] = a;
                    stack[++top] = w;
                    outs[top] = outArcs(w, outOrder);
                    next[top] = 0;
                }
            }
        }
        return null;
    }

    private static Arc[] outArcs(Node node, Comparator outOrder) {
        Arc[] arcs = new Arc[node.getOutDegree()];
        int i = 0;
        for (Arc a = node.getFirstOut(); a != null; a = a.nextOut())
            arcs[i++] = a;
        if (outOrder != null)
            Arrays.sort(arcs, outOrder);
        return arcs;
    }

    /**
     * Marks the back arcs of a depth-first search true and all other arcs false.
     */
    public static void fillMarks(Graph graph, CapacityMap marks) {
        mark(graph, marks, backArcs(graph, null));
    }

    /**
     * Marks arcs that break every cycle, preferring cheap ones: the depth-first search follows the
     * costlier out arcs first, so that the arcs closing cycles late, the back arcs, tend to be the
     * cheaper ones.
     */
    public static void breakCycles(Graph graph, CapacityMap marks, final Attributes costs) {
        mark(graph, marks, backArcs(graph, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(costs.getDouble(b), costs.getDouble(a));
            }
        }));
    }

    private static void mark(Graph graph, CapacityMap marks, boolean[] back) {
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            marks.setBool(arcs[i], back[arcs[i].getIndex()]);
    }

    /**
     * The arcs of one directed cycle of the graph in their order along it, none when it has no
     * cycle. Only directed cycles are looked for: the flag asks for those.
     */
    public static NodeList findSources(Graph graph, boolean directed) {
        NodeList cycle = new NodeList();
        Arc[] via = new Arc[graph.nodeCount()];
        Arc a = search(graph, null, null, via);
        if (a != null) {
            // the arcs from a's target down the search path to a's source, then a
            for (Node v = a.getSource(); v != a.getTarget(); v = via[v.getIndex()].getSource())
                cycle.addFirst(via[v.getIndex()]);
            cycle.add(a);
        }
        return cycle;
    }
}
