package app.layout3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Sorts the edges of a ranked graph: every edge once as its forward arc, the one running from
 * its lower to its higher end (the twin is made for it when needed), and once as its backward
 * arc, running from its higher to its lower end; an edge between nodes of equal rank runs
 * forward from the node that comes first. Each list follows the node order, ties broken by the
 * given arc order; the layer edges are the forward arcs of edges joining consecutive ranks.
 */
public class NodeOrdering {
    private final Graph graph;
    private final Comparator arcOrder;
    private final OrthogonalEmbedding embedding;
    private final List forward = new ArrayList();
    private final List backward = new ArrayList();
    private final NodeList layerEdges = new NodeList();

    public NodeOrdering(Graph graph, Comparator arcOrder) {
        this(graph, arcOrder, null);
    }

    public NodeOrdering(Graph graph, Comparator arcOrder, OrthogonalEmbedding embedding) {
        this.graph = graph;
        this.arcOrder = arcOrder;
        this.embedding = embedding;
    }

    /**
     * Sorts the edges by the ranks (indexed by node index) and the node order of the bundle.
     */
    public void order(Bundle nodes, int[] rank) {
        forward.clear();
        backward.clear();
        layerEdges.clear();
        int[] position = new int[rank.length];
        int p = 0;
        for (NodeIterator c = nodes.newCursor(); c.hasCurrent(); c.next())
            position[c.getFirst().getIndex()] = p++;
        java.util.Set seen = new java.util.HashSet();
        List byNode = new ArrayList();
        for (NodeIterator c = nodes.newCursor(); c.hasCurrent(); c.next())
            for (ArcIterator a = c.getFirst().newReverseCursor(); a.hasCurrent(); a.next()) {
                Arc arc = a.getNode();
                Arc key = embedding != null ? embedding.originalArc(arc) : arc;
                if (!seen.add(key) || arc.getSource() == arc.getTarget())
                    continue;
                byNode.add(key);
            }
        if (arcOrder != null)
            Collections.sort(byNode, arcOrder);
        for (int i = 0; i < byNode.size(); i++) {
            Arc arc = (Arc) byNode.get(i);
            int s = arc.getSource().getIndex(), t = arc.getTarget().getIndex();
            boolean up = rank[s] < rank[t] || rank[s] == rank[t] && position[s] < position[t];
            Arc twin = embedding != null ? embedding.getReverseEdge(arc) : null;
            Arc fwd = up ? arc : twin;
            Arc bwd = up ? twin : arc;
            if (fwd != null)
                forward.add(fwd);
            if (bwd != null)
                backward.add(bwd);
            if (Math.abs(rank[s] - rank[t]) == 1 && fwd != null)
                layerEdges.add(fwd);
        }
    }

    public List forwardEdges() {
        return forward;
    }

    public List backwardEdges() {
        return backward;
    }

    public NodeList getLayerEdges() {
        return layerEdges;
    }

    public Graph getGraph() {
        return graph;
    }
}
