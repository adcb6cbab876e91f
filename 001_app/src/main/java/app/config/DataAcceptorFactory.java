package app.config;

import java.util.ArrayDeque;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * A spanning forest of a graph: in each connected component, the arc by which a breadth-first
 * search, blind to the arcs' directions, first reaches each node.
 */
public final class DataAcceptorFactory {
    private DataAcceptorFactory() {
    }

    public static NodeList create(Graph graph) {
        NodeList forest = new NodeList();
        IntMap reached = graph.newIntMap();
        ArrayDeque queue = new ArrayDeque();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (reached.getBool(it.node()))
                continue;
            reached.setBool(it.node(), true);
            queue.add(it.node());
            while (!queue.isEmpty()) {
                Node n = (Node) queue.poll();
                for (ArcIterator a = n.edges(); a.hasCurrent(); a.next()) {
                    Node other = a.arc().opposite(n);
                    if (!reached.getBool(other)) {
                        reached.setBool(other, true);
                        forest.add(a.arc());
                        queue.add(other);
                    }
                }
            }
        }
        graph.disposeIntMap(reached);
        return forest;
    }
}
