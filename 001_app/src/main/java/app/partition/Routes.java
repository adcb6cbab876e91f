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
 * Reachability over a graph: its connected components, the nodes reached from one, and the arcs
 * that close its directed cycles.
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
     * The arcs that close a directed cycle in a depth-first search along the arcs (started at the
     * nodes in graph order); without them the graph is acyclic. A self-loop is one of them.
     */
    public static NodeList forwardRoutes(Graph graph) {
        return cycleArcs(graph, true);
    }

    /**
     * As {@link #forwardRoutes}, with the search running against the arcs.
     */
    public static NodeList backwardRoutes(Graph graph) {
        return cycleArcs(graph, false);
    }

    private static NodeList cycleArcs(Graph graph, boolean forward) {
        NodeList result = new NodeList();
        // 0: not reached, 1: on the search path, 2: done
        IntMap state = graph.newIntMap();
        Node[] path = new Node[graph.nodeCount()];
        Arc[] next = new Arc[graph.nodeCount()];
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (state.getInt(it.node()) != 0)
                continue;
            int depth = 0;
            path[0] = it.node();
            next[0] = forward ? it.node().getFirstOut() : it.node().getFirstIn();
            state.setInt(it.node(), 1);
            while (depth >= 0) {
                Arc arc = next[depth];
                if (arc == null) {
                    state.setInt(path[depth], 2);
                    depth--;
                    continue;
                }
                next[depth] = forward ? arc.getNextOut() : arc.getNextIn();
                Node other = forward ? arc.getTarget() : arc.getSource();
                int mark = state.getInt(other);
                if (mark == 1) {
                    result.add(arc);
                } else if (mark == 0) {
                    depth++;
                    path[depth] = other;
                    next[depth] = forward ? other.getFirstOut() : other.getFirstIn();
                    state.setInt(other, 1);
                }
            }
        }
        graph.disposeIntMap(state);
        return result;
    }
}
