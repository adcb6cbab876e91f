package app.layout3;

import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Puts an edge into a planar embedding along a given route through the faces: it leaves its
 * source right after a given out arc (in the rotation, so through the face right of that arc),
 * crosses the given arcs one after the other (each is split at a new crossing node) and enters
 * its target right after another given out arc. The edge becomes a chain of arcs, each with its
 * twin, whose origin is the edge's arc; without crossings it is the arc itself.
 */
public class EdgeMerger {
    private final OrthogonalEmbedding embedding;

    public EdgeMerger(OrthogonalEmbedding embedding) {
        this.embedding = embedding;
    }

    /**
     * Inserts the arc (taken out of the graph first if it is in) along the route; returns the
     * arcs of the chain from its source to its target. The faces are traced again.
     */
    public NodeList merge(NodeList crossed, Arc sourceArc, Arc targetArc, Arc arc) {
        Graph graph = embedding.getGraph();
        if (arc.getGraph() == graph) {
            Arc twin = embedding.getLinkedEdge(arc);
            if (twin != null && twin.getGraph() == graph)
                graph.hideEdge(twin);
            graph.hideEdge(arc);
        }
        NodeList chain = new NodeList();
        Node source = arc.getSource(), target = arc.getTarget();
        if (crossed.isEmpty()) {
            graph.restoreEdge(arc);
            Arc twin = embedding.getLinkedEdge(arc);
            if (twin != null && twin.getGraph() == null)
                graph.restoreEdge(twin);
            twin = embedding.getReverseEdge(arc);
            insertAfter(source, sourceArc, arc);
            insertAfter(target, targetArc, twin);
            chain.add(arc);
        } else {
            Node previous = source;
            Arc previousArc = null;
            for (ArcIterator c = crossed.listCursor(); c.hasCurrent(); c.next()) {
                Arc cross = c.getNode();
                Node x = cross.getSource();
                Node crossing = graph.createNode();
                embedding.markCrossing(crossing);
                Arc toTarget = embedding.splitAt(cross, crossing);
                Arc toSource = null;
                for (Arc a = crossing.getFirstOut(); a != null; a = a.getNextOut())
                    if (a.getTarget() == x)
                        toSource = a;
                Arc in = link(previous, crossing, arc);
                insertAfter(previous, previous == source ? sourceArc : previousArc, in);
                // clockwise at the crossing: along the crossed edge, the side it comes from, back
                // along the crossed edge, the side it goes on to
                setRotation(crossing, new Arc[] {toTarget, embedding.getLinkedEdge(in), toSource});
                chain.add(in);
                previous = crossing;
                previousArc = toSource;
            }
            Arc last = link(previous, target, arc);
            insertAfter(previous, previousArc, last);
            insertAfter(target, targetArc, embedding.getLinkedEdge(last));
            chain.add(last);
        }
        embedding.initializeFaces();
        return chain;
    }

    /**
     * Inserts the arc along a route given as a list: the out arc at the source, the arcs crossed,
     * the out arc at the target.
     */
    public NodeList merge(List route, Arc arc) {
        NodeList crossed = new NodeList();
        for (int i = 1; i < route.size() - 1; i++)
            crossed.add(route.get(i));
        return merge(crossed, (Arc) route.get(0), (Arc) route.get(route.size() - 1), arc);
    }

    /**
     * A new arc and its twin for a piece of the given edge.
     */
    private Arc link(Node from, Node to, Arc origin) {
        Graph graph = embedding.getGraph();
        Arc forward = graph.createEdge(from, to);
        Arc backward = graph.createEdge(to, from);
        embedding.linkEdges(forward, backward);
        embedding.setDummy(backward, true);
        embedding.setOrigin(forward, origin);
        embedding.setOrigin(backward, origin);
        return forward;
    }

    /**
     * Moves the out arc of the node right behind the given one in its rotation (to the end when
     * that is null).
     */
    static void insertAfter(Node node, Arc after, Arc arc) {
        NodeList order = new NodeList();
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut()) {
            if (a == arc)
                continue;
            order.add(a);
            if (a == after)
                order.add(arc);
        }
        if (after == null || !order.contains(arc))
            order.add(arc);
        OrderComparator comparator = new OrderComparator();
        comparator.setOrder(order);
        node.sortOut(comparator);
    }

    static void setRotation(Node node, Arc[] first) {
        NodeList order = new NodeList(first);
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut())
            if (!order.contains(a))
                order.add(a);
        OrderComparator comparator = new OrderComparator();
        comparator.setOrder(order);
        node.sortOut(comparator);
    }
}
