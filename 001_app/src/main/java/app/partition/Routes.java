package app.partition;

import java.util.ArrayDeque;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Reachability over a graph: its connected components, the nodes reached from one, whether it is
 * acyclic, and the arcs that make it connected.
 */
public final class Routes {

    private Routes() {
    }

    /**
     * The nodes of each connected component, in breadth-first order.
     */
    static NodeList[] findRoutes(Graph graph) {
        Bundle[] components = GraphUtil.connectedComponents(graph);
        NodeList[] routes = new NodeList[components.length];
        for (int i = 0; i < components.length; i++) {
            routes[i] = new NodeList();
            for (NodeIterator it = components[i].newCursor(); it.hasCurrent(); it.next())
                routes[i].add(it.node());
        }
        return routes;
    }

    /**
     * Marks every node reached from start (along the arcs' directions if directed) in visited.
     */
    static void markReachable(Graph graph, Node start, boolean directed, IntMap visited) {
        ArrayDeque queue = new ArrayDeque();
        visited.setBool(start, true);
        queue.add(start);
        while (!queue.isEmpty()) {
            Node n = (Node) queue.poll();
            for (Arc a = n.getFirstOut(); a != null; a = a.getNextSource())
                if (!visited.getBool(a.getTarget())) {
                    visited.setBool(a.getTarget(), true);
                    queue.add(a.getTarget());
                }
            if (!directed)
                for (Arc a = n.getFirstIn(); a != null; a = a.getNextTarget())
                    if (!visited.getBool(a.getSource())) {
                        visited.setBool(a.getSource(), true);
                        queue.add(a.getSource());
                    }
        }
    }

    /**
     * Marks every node reached from start in visited, by node index.
     */
    static void markReachable(Graph graph, Node start, boolean directed, boolean[] visited) {
        IntMap marks = graph.newIntMap();
        markReachable(graph, start, directed, marks);
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (marks.getBool(it.node()))
                visited[it.node().getIndex()] = true;
        graph.disposeIntMap(marks);
    }

    /**
     * Numbers the connected components into the map; returns their count.
     */
    static int componentCount(Graph graph, IntMap componentOf) {
        return GraphUtil.countComponents(graph, componentOf);
    }
    /**
     * True when the graph has no directed cycle.
     */
    public static boolean isComplete(Graph graph) {
        return Topological.isAcyclic(graph, new int[graph.nodeCount()]);
    }

    /**
     * Makes the graph connected: an arc from the first node of the first connected component to
     * the first node of each other component. Gives the arcs added.
     */
    public static NodeList forwardRoutes(Graph graph) {
        return connect(graph, true);
    }

    /**
     * As {@link #forwardRoutes}, with the arcs added the other way round.
     */
    public static NodeList backwardRoutes(Graph graph) {
        return connect(graph, false);
    }

    private static NodeList connect(Graph graph, boolean forward) {
        NodeList added = new NodeList();
        Bundle[] components = GraphUtil.connectedComponents(graph);
        for (int i = 1; i < components.length; i++) {
            Node first = (Node) components[0].first(), other = (Node) components[i].first();
            added.add(forward ? graph.createEdge(first, other) : graph.createEdge(other, first));
        }
        return added;
    }
}
