package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Depth-first search over a graph, with hooks a subclass overrides. Each arc is traversed once;
 * arcs are followed in both directions unless the search is strict, and every node still
 * unvisited after a tree is done starts a new tree.
 */
public class Delegate {
    private boolean strict;

    /**
     * With strict true, arcs are followed from source to target only.
     */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Runs the search over the whole graph, roots in node order.
     */
    public void begin(Graph graph) {
        int n = graph.nodeCount();
        int[] dfsNumber = new int[n];
        java.util.Arrays.fill(dfsNumber, -1);
        boolean[] traversed = new boolean[graph.edgeCount()];
        int[] counters = new int[2];
        boolean first = true;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node root = c.node();
            if (dfsNumber[root.getIndex()] >= 0)
                continue;
            if (!first)
                rejectNode(root);
            first = false;
            visitTree(root, dfsNumber, traversed, counters);
            finishNode(root);
        }
    }

    private void visitTree(Node root, int[] dfsNumber, boolean[] traversed, int[] counters) {
        List nodes = new ArrayList();
        List cursors = new ArrayList();
        List arcs = new ArrayList();
        enter(root, dfsNumber, counters, nodes, cursors);
        while (!nodes.isEmpty()) {
            int top = nodes.size() - 1;
            Node v = (Node) nodes.get(top);
            ArcIterator c = (ArcIterator) cursors.get(top);
            if (!c.hasCurrent()) {
                nodes.remove(top);
                cursors.remove(top);
                assignNumbers(v, dfsNumber[v.getIndex()], counters[1]++);
                if (!arcs.isEmpty())
                    finishEdge((Arc) arcs.remove(arcs.size() - 1), v);
                continue;
            }
            Arc arc = c.edge();
            c.next();
            if (traversed[arc.getIndex()])
                continue;
            traversed[arc.getIndex()] = true;
            Node w = arc.opposite(v);
            boolean treeEdge = dfsNumber[w.getIndex()] < 0;
            visitEdge(arc, w, treeEdge);
            if (treeEdge) {
                arcs.add(arc);
                enter(w, dfsNumber, counters, nodes, cursors);
            }
        }
    }

    private void enter(Node v, int[] dfsNumber, int[] counters, List nodes, List cursors) {
        dfsNumber[v.getIndex()] = counters[0]++;
        setDfsNumber(v, dfsNumber[v.getIndex()]);
        nodes.add(v);
        cursors.add(strict ? v.newReverseCursor() : v.newLinkedCursor());
    }

    /**
     * A node is reached for the first time and gets its DFS number.
     */
    protected void setDfsNumber(Node node, int number) {
    }

    /**
     * An arc is traversed towards the given node; treeEdge is true when that node is reached for
     * the first time.
     */
    protected void visitEdge(Arc arc, Node node, boolean treeEdge) {
    }

    /**
     * The search returns over a tree arc from the given node, whose subtree is complete.
     */
    protected void finishEdge(Arc arc, Node node) {
    }

    /**
     * A node's subtree is complete: its DFS number and its completion number.
     */
    protected void assignNumbers(Node node, int dfsNumber, int completionNumber) {
    }

    /**
     * The tree grown from the given root is complete.
     */
    protected void finishNode(Node root) {
    }

    /**
     * A node that no tree so far reached starts another tree.
     */
    protected void rejectNode(Node root) {
    }
}
