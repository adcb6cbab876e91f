package app.layout.support;

import java.util.HashSet;
import java.util.Set;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Marks of one pass over a graph: the nodes visited, and for each node the component it lies in,
 * named by its first node.
 */
public class VisitTracker {
    private final Graph graph;
    private final Set visited = new HashSet();
    private java.util.Map components;

    public VisitTracker(Graph graph) {
        this.graph = graph;
    }

    public boolean isVisited(Node node) {
        return visited.contains(node);
    }

    /**
     * The first node of the component the node lies in.
     */
    public Node find(Node node) {
        if (components == null) {
            components = new java.util.HashMap();
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
                Node root = it.node();
                if (components.containsKey(root))
                    continue;
                java.util.ArrayList pending = new java.util.ArrayList();
                pending.add(root);
                components.put(root, root);
                for (int i = 0; i < pending.size(); i++) {
                    Node n = (Node) pending.get(i);
                    for (ArcIterator arcs = n.newLinkedCursor(); arcs.hasCurrent(); arcs.next()) {
                        Node m = arcs.getNode().opposite(n);
                        if (!components.containsKey(m)) {
                            components.put(m, root);
                            pending.add(m);
                        }
                    }
                }
            }
        }
        return (Node) components.get(node);
    }

    public void clear() {
        visited.clear();
        components = null;
    }
}
