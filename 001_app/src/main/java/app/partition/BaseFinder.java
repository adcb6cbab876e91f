package app.partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Base of the substructure finders: the node types the graph is searched by one at a time, the
 * nodes to ignore, and the arcs whose direction is fixed.
 */
abstract class BaseFinder {

    abstract List collectRoutes(Graph graph);

    /**
     * Hides the nodes marked under SubstructureFinder.IGNORE_NODE_KEY.
     */
    void prepare(Graph graph, RouteBuilder builder) {
        Attributes ignored = graph.getAttribute(SubstructureFinder.IGNORE_NODE_KEY);
        if (ignored == null)
            return;
        Bundle hide = new Bundle();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (ignored.getBool(it.node()))
                hide.add(it.node());
        builder.reduceNodeList(hide);
    }

    /**
     * The distinct node types (SubstructureFinder.NODE_TYPE_KEY); a single null without types.
     */
    List collectStarts(Graph graph) {
        Attributes types = graph.getAttribute(SubstructureFinder.NODE_TYPE_KEY);
        Set result = new LinkedHashSet();
        if (types == null)
            result.add(null);
        else
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                result.add(types.get(it.node()));
        return new ArrayList(result);
    }

    List collectCandidates(Graph graph) {
        return collectStarts(graph);
    }

    /**
     * Turns the arcs whose directedness is negative so that every directed arc points forward,
     * listing them in reversed; result[0] is true when no arc is directed.
     */
    static boolean[] markFixed(Graph graph, Attributes directedness, NodeList reversed) {
        boolean undirected = true;
        if (directedness != null)
            for (Arc a : graph.getArcArray()) {
                double d = directedness.getDouble(a);
                if (d != 0)
                    undirected = false;
                if (d < 0) {
                    graph.reverseArc(a);
                    reversed.add(a);
                }
            }
        return new boolean[] {undirected};
    }

    /**
     * Turns back the arcs markFixed turned.
     */
    static void clearNodes(Graph graph, NodeList reversed) {
        for (Object a : reversed)
            graph.reverseArc((Arc) a);
        reversed.clear();
    }

    /**
     * Records the node as an end of the chain when nothing leads on from it.
     */
    static void collectFrom(Node end, Result result, Collection visited) {
        if (end != null && end.getDegree() <= 1 && !result.getEnds().contains(end))
            result.getEnds().add(end);
    }

    /**
     * The arcs of a shortest path from start to end (along the arcs if directed), in order; empty
     * when end is not reached or is start.
     */
    static NodeList collect(Graph graph, Node start, Node end, boolean directed) {
        java.util.Map via = new java.util.HashMap();
        java.util.Set seen = new java.util.HashSet();
        java.util.ArrayDeque queue = new java.util.ArrayDeque();
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty() && !seen.contains(end)) {
            Node n = (Node) queue.poll();
            for (Arc a = n.getFirstOut(); a != null; a = a.getNextSource())
                if (seen.add(a.getTarget())) {
                    via.put(a.getTarget(), a);
                    queue.add(a.getTarget());
                }
            if (!directed)
                for (Arc a = n.getFirstIn(); a != null; a = a.getNextTarget())
                    if (seen.add(a.getSource())) {
                        via.put(a.getSource(), a);
                        queue.add(a.getSource());
                    }
        }
        NodeList path = new NodeList();
        for (Node n = end; via.containsKey(n); ) {
            Arc a = (Arc) via.get(n);
            path.addFirst(a);
            n = a.opposite(n);
        }
        return path;
    }
}
