package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * A depth-first search whose steps subclasses hook into. {@link #visit(Graph)} searches from every
 * node not reached yet (in node order), {@link #visit(Graph, Node)} from the given node only. The
 * search follows the out-arcs of a node when it is directed and all its arcs otherwise (the
 * default). The hooks, all empty here:
 * <ul>
 * <li>{@link #onVisit(Node, int, int)} when a node is reached, with its number in the order the
 * nodes are reached and the number of the search tree (0 for the first start node);</li>
 * <li>{@link #visit(Arc, Node, boolean)} for every arc the search looks along from a node, once
 * from each end it is looked at from; the flag tells whether the arc leads back to a node whose
 * search is still open (a node on the search path), that is whether it closes a cycle;</li>
 * <li>{@link #visit(Node, int)} when the search of a node is done, with its number in the order
 * the nodes are done (so the numbers of a directed acyclic graph run against its arcs).</li>
 * </ul>
 * The search keeps its own stack, so deep graphs do not overflow the call stack.
 */
public class EdgeVisitor {
    private boolean directed;
    private int reached;
    private int done;
    private int tree;
    private int[] state;

    /**
     * Whether the search follows only the out-arcs of a node.
     */
    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    public boolean isDirected() {
        return directed;
    }

    /**
     * Searches the whole graph: from each node in node order that no earlier search reached.
     */
    public void visit(Graph graph) {
        begin(graph);
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (state[c.getFirst().getIndex()] == 0) {
                search(c.getFirst());
                tree++;
            }
    }

    /**
     * Searches from the start node only; nodes it cannot reach are not visited.
     */
    public void visit(Graph graph, Node start) {
        begin(graph);
        if (start != null)
            search(start);
    }

    private void begin(Graph graph) {
        state = new int[Math.max(graph.nodeCount(), maxIndex(graph) + 1)];
        reached = 0;
        done = 0;
        tree = 0;
    }

    private static int maxIndex(Graph graph) {
        int max = -1;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            max = Math.max(max, c.getFirst().getIndex());
        return max;
    }

    /**
     * state 0: not reached, 1: on the search path, 2: done. A frame is the node, the arcs to look
     * along from it and the index of the next one.
     */
    private void search(Node start) {
        List nodes = new ArrayList();
        List arcs = new ArrayList();
        List index = new ArrayList();
        open(start, nodes, arcs, index);
        while (!nodes.isEmpty()) {
            int top = nodes.size() - 1;
            Node v = (Node) nodes.get(top);
            List around = (List) arcs.get(top);
            int i = ((Integer) index.get(top)).intValue();
            if (i >= around.size()) {
                nodes.remove(top);
                arcs.remove(top);
                index.remove(top);
                state[v.getIndex()] = 2;
                visit(v, done++);
                continue;
            }
            index.set(top, Integer.valueOf(i + 1));
            Arc a = (Arc) around.get(i);
            Node w = a.getSource() == v ? a.getTarget() : a.getSource();
            visit(a, v, state[w.getIndex()] == 1);
            if (state[w.getIndex()] == 0)
                open(w, nodes, arcs, index);
        }
    }

    private void open(Node v, List nodes, List arcs, List index) {
        state[v.getIndex()] = 1;
        onVisit(v, reached++, tree);
        List around = new ArrayList();
        for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut())
            around.add(a);
        if (!directed)
            for (Arc a = v.getFirstIn(); a != null; a = a.getNextIn())
                if (a.getSource() != v)
                    around.add(a);
        nodes.add(v);
        arcs.add(around);
        index.add(Integer.valueOf(0));
    }

    /**
     * The node is reached; number counts the nodes reached before it, tree the searches started
     * before the one that reached it.
     */
    protected void onVisit(Node node, int number, int tree) {
    }

    /**
     * The search looks along the arc from the node; closesCycle is set when the node at its other
     * end is on the search path.
     */
    protected void visit(Arc arc, Node from, boolean closesCycle) {
    }

    /**
     * The search of the node is done; number counts the nodes done before it.
     */
    protected void visit(Node node, int number) {
    }
}
