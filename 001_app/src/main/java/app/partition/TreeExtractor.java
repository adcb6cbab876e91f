package app.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Spanning trees of a graph as graphs of their own.
 */
public final class TreeExtractor {
    private TreeExtractor() {
    }

    /**
     * A new graph with one node for each node of the graph, in the graph's order (so a node of the
     * tree has the index of the node it stands for), and a copy of each arc of the graph's
     * spanning forest ({@link ReductionHelper#findReductionNodes}), in the same direction.
     */
    public static Graph spanningTree(Graph graph) {
        Graph tree = new Graph();
        Node[] copies = new Node[graph.nodeCapacity()];
        Node[] nodes = graph.getNodeArray();
        for (int i = 0; i < nodes.length; i++)
            copies[nodes[i].getIndex()] = tree.createNode();
        NodeList arcs = ReductionHelper.findReductionNodes(graph);
        for (ArcIterator c = arcs.listCursor(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            tree.createEdge(copies[a.getSource().getIndex()], copies[a.getTarget().getIndex()]);
        }
        return tree;
    }
}
