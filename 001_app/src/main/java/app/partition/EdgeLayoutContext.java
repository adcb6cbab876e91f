package app.partition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.NodeList;

/**
 * The arcs of a graph that join the same two nodes.
 */
public final class EdgeLayoutContext {

    private EdgeLayoutContext() {
    }

    /**
     * The arcs of each pair of nodes joined by more than one arc, one list a pair, pairs in the
     * order of their first arc; when not directed, arcs in both directions count for one pair.
     * Self-loops belong to none.
     */
    public static NodeList[] partitionNodes(Graph graph, boolean directed) {
        Map pairs = new LinkedHashMap();
        for (ArcIterator it = graph.arcIterator(); it.valid(); it.next()) {
            Arc a = it.current();
            int s = a.getSource().getIndex(), t = a.getTarget().getIndex();
            if (s == t)
                continue;
            List pair = directed ? List.of(s, t) : List.of(Math.min(s, t), Math.max(s, t));
            NodeList arcs = (NodeList) pairs.get(pair);
            if (arcs == null)
                pairs.put(pair, arcs = new NodeList());
            arcs.add(a);
        }
        List chains = new ArrayList();
        for (Object arcs : pairs.values())
            if (((NodeList) arcs).size() > 1)
                chains.add(arcs);
        return (NodeList[]) chains.toArray(new NodeList[chains.size()]);
    }
}
