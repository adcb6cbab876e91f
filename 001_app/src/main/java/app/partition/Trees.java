package app.partition;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Queries on trees: whether a graph is one, which node is its root, and turning its arcs away
 * from a root.
 */
public final class Trees {
    private Trees() {
    }

    /**
     * True when the graph, arcs taken in either direction, is connected and has no cycle: one arc
     * less than nodes and every node reached from the first.
     */
    public static boolean isTree(Graph graph) {
        if (graph.isEmpty())
            return true;
        if (graph.edgeCount() != graph.nodeCount() - 1)
            return false;
        return GraphUtil.connectedComponents(graph).length == 1;
    }

    /**
     * The first node without incoming arcs, or the first node when every node has one; null for
     * an empty graph.
     */
    public static Node findRoot(Graph graph) {
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (c.node().getInDegree() == 0)
                return c.node();
        return graph.firstNode();
    }

    /**
     * Reverses the arcs of the tree that point towards the root, so that every arc runs from
     * parent to child, and returns the reversed arcs.
     */
    public static NodeList directTree(Graph graph, Node root) {
        NodeList reversed = new NodeList();
        java.util.Set seen = new java.util.HashSet();
        java.util.List queue = new java.util.ArrayList();
        seen.add(root);
        queue.add(root);
        for (int k = 0; k < queue.size(); k++) {
            Node v = (Node) queue.get(k);
            for (Arc a = v.firstInEdge(); a != null; ) {
                Arc next = a.nextIn();
                if (seen.add(a.getSource())) {
                    queue.add(a.getSource());
                    reversed.add(a);
                }
                a = next;
            }
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                if (seen.add(a.getTarget()))
                    queue.add(a.getTarget());
        }
        for (java.util.Iterator it = reversed.iterator(); it.hasNext(); )
            graph.reverseArc((Arc) it.next());
        return reversed;
    }

    /**
     * The leaves of the tree: with directed arcs the nodes that no arc leaves, else the nodes of
     * degree one.
     */
    public static Bundle listNodes(Graph tree, boolean directed) {
        Bundle leaves = new Bundle();
        for (NodeIterator it = tree.nodes(); it.hasCurrent(); it.next()) {
            Node v = it.node();
            if (directed ? v.outDegree() == 0 : v.getDegree() == 1)
                leaves.add(v);
        }
        return leaves;
    }

    /**
     * Sets for each node of the forest the depth of its subtree: 0 for a leaf, else one more than
     * its deepest child's.
     */
    public static void fillDepths(Graph forest, IntMap depths) {
        for (NodeIterator it = forest.nodes(); it.hasCurrent(); it.next())
            if (it.node().getInDegree() == 0)
                depthOf(it.node(), depths);
    }

    private static int depthOf(Node v, IntMap depths) {
        int depth = 0;
        for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
            depth = Math.max(depth, depthOf(a.getTarget(), depths) + 1);
        depths.setInt(v, depth);
        return depth;
    }

    /**
     * Adds the nodes below v, reached along out arcs, to the list.
     */
    public static void collectDescendants(Node v, Bundle into) {
        for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut()) {
            into.add(a.getTarget());
            collectDescendants(a.getTarget(), into);
        }
    }
}
