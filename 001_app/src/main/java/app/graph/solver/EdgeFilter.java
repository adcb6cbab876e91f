package app.graph.solver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import app.sweep.PortSide;

/**
 * The segments of one axis of an orthogonal representation and the constraints between them:
 * in dimension 0 the vertical segments (chains of nodes joined by straight arcs running north or
 * south, which share their x), in dimension 1 the horizontal ones. Each segment is a
 * {@link FilterNode} of this filter's graph, its nodes in order along it; an arc of the graph keeps the
 * segment at its target at least its cost above the one at its source. A straight arc running
 * across the axis (east, or south in dimension 1) gives such a constraint of length 1.
 */
public class EdgeFilter {
    private final Graph graph = new Graph();
    private final Map segmentOf = new HashMap();
    private final List segments = new ArrayList();
    private final CapacityMap costs = graph.newCapacityMap();
    private final CapacityMap weights = graph.newCapacityMap();
    private final short side;

    public EdgeFilter(int dimension, LayoutContext context) {
        side = (short) dimension;
        Graph g = context.getGraph();
        OrthogonalEmbedding embedding = context.getLayoutGraph();
        Map parent = new HashMap();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            parent.put(c.getFirst(), c.getFirst());
        for (ArcIterator c = g.arcs(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            if (along(context, a))
                parent.put(find(parent, a.getSource()), find(parent, a.getTarget()));
        }
        Map byRoot = new HashMap();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next()) {
            Node n = c.getFirst();
            Node root = find(parent, n);
            FilterNode s = (FilterNode) byRoot.get(root);
            if (s == null) {
                s = new FilterNode(graph.createNode(), segments.size(), side);
                byRoot.put(root, s);
                segments.add(s);
                segmentOf.put(s.getVertex(), s);
                for (Node start = first(context, n); start != null; start = step(context, start))
                    s.addEdge(start);
                for (Iterator i = s.getEdges().iterator(); i.hasNext(); )
                    segmentOf.put(i.next(), s);
            }
        }
        PortSide forward = dimension == 0 ? PortSide.EAST : PortSide.SOUTH;
        for (ArcIterator c = g.arcs(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            String label = context.getLabel(a);
            if (embedding.isDummy(a) || label.length() != 1)
                continue;
            if (PortSide.of(label.charAt(0)).matches(forward))
                link(node(a.getSource()), node(a.getTarget()), 1);
            else if (PortSide.of(label.charAt(0)).matches(forward.getOpposite()))
                link(node(a.getTarget()), node(a.getSource()), 1);
        }
    }

    private boolean along(LayoutContext context, Arc a) {
        String label = context.getLabel(a);
        return label.length() == 1 && PortSide.of(label.charAt(0)).isVertical() == (side == 0);
    }

    private static Node find(Map parent, Node n) {
        while (parent.get(n) != n)
            n = (Node) parent.get(n);
        return n;
    }

    /**
     * The first node of the segment of n: the one furthest north (west in dimension 1).
     */
    private Node first(LayoutContext context, Node n) {
        PortSide back = side == 0 ? PortSide.NORTH : PortSide.WEST;
        for (Node prev = next(context, n, back); prev != null; prev = next(context, n, back))
            n = prev;
        return n;
    }

    private Node step(LayoutContext context, Node n) {
        return next(context, n, side == 0 ? PortSide.SOUTH : PortSide.EAST);
    }

    private Node next(LayoutContext context, Node n, PortSide direction) {
        for (Arc a = n.getFirstOut(); a != null; a = a.getNextOut())
            if (context.getLabel(a).length() == 1 && context.getSide(a).matches(direction))
                return a.getTarget();
        return null;
    }

    public Graph getGraph() {
        return graph;
    }

    /**
     * The segment holding the node of the representation, or the segment whose node of this
     * filter's graph it is.
     */
    public FilterNode node(Node n) {
        return (FilterNode) segmentOf.get(n);
    }

    public FilterNode nodeOf(Node n) {
        return node(n);
    }

    public FilterNode nodeFor(Node n) {
        return node(n);
    }

    public FilterNode nodeView(Node n) {
        return node(n);
    }

    /**
     * The segment the arc starts on.
     */
    public FilterNode nodeFor(Arc arc) {
        return node(arc.getSource());
    }

    /**
     * The first constraint leaving the segment, or null.
     */
    public Link arcFor(FilterNode segment) {
        Arc a = segment.getVertex().getFirstOut();
        return a == null ? null : new Link(segment, node(a.getTarget()), getCost(a));
    }

    /**
     * One constraint the segment must keep to from below, or null.
     */
    public Constraint incoming(FilterNode segment) {
        Arc a = segment.getVertex().getFirstIn();
        return a == null ? null : new Constraint(node(a.getSource()), segment, getCost(a));
    }

    /**
     * Keeps the second segment at least length above the first. Only segments of this filter's
     * axis are ordered: a pair where one of them runs across the axis (a corner rule may pair
     * the segments of both axes) is left out, as is a segment with itself and a constraint that
     * contradicts the ones there (the first segment already has to lie above the second), so
     * the constraints stay acyclic.
     */
    public void link(FilterNode from, FilterNode to, int length) {
        if (from == null || to == null || from == to || from.getVertex().getGraph() != graph
                || to.getVertex().getGraph() != graph || reaches(to.getVertex(), from.getVertex()))
            return;
        Arc a = graph.createEdge(from.getVertex(), to.getVertex());
        costs.setDouble(a, length);
        weights.setInt(a, 1);
    }

    private boolean reaches(Node from, Node to) {
        List stack = new ArrayList();
        java.util.Set seen = new java.util.HashSet();
        stack.add(from);
        seen.add(from);
        while (!stack.isEmpty()) {
            Node n = (Node) stack.remove(stack.size() - 1);
            if (n == to)
                return true;
            for (Arc a = n.getFirstOut(); a != null; a = a.getNextOut())
                if (seen.add(a.getTarget()))
                    stack.add(a.getTarget());
        }
        return false;
    }

    public void connect(FilterNode from, FilterNode to, int length) {
        link(from, to, length);
    }

    public double getCost(Arc arc) {
        return costs.getDouble(arc);
    }

    public double weight(Arc arc) {
        return getCost(arc);
    }

    public int getWeight(Arc arc) {
        return weights.getInt(arc);
    }

    public Iterator iterator() {
        return segments.iterator();
    }

    public PathIterator pathIterator() {
        return new EdgeList(segments.iterator()).cursor();
    }

    /**
     * Sets every segment's rank back to 0.
     */
    public void reset() {
        for (int i = 0; i < segments.size(); i++)
            ((FilterNode) segments.get(i)).setRank(0);
    }

    public void release() {
        graph.disposeCapacityMap(costs);
        graph.disposeCapacityMap(weights);
    }

    public short getSide() {
        return side;
    }
}
