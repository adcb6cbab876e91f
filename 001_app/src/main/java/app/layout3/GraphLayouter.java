package app.layout3;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.sweep.LayoutStage;

/**
 * The planarization that keeps the given drawing: every crossing of two edges, drawn straight
 * between the positions of their nodes, becomes a crossing node, and the arcs around each node
 * are ordered by the angles they leave it at, clockwise. Should the drawing be degenerate (edges
 * overlapping or running through nodes) so that no planar embedding results, the planar embedder
 * does the work instead.
 */
public class GraphLayouter implements LayoutPlan, LayoutStage {
    private OrthogonalEmbedding context;
    private boolean ignoreFixed;
    private CapacityMap listener;
    private long timeLimit = Long.MAX_VALUE;
    private PlanarEmbedder fallback;

    public void setContext(OrthogonalEmbedding context) {
        this.context = context;
    }

    /**
     * Whether edges marked fixed are planarized like the others.
     */
    public void setIgnoreFixed(boolean ignoreFixed) {
        this.ignoreFixed = ignoreFixed;
    }

    public boolean isIgnoreFixed() {
        return ignoreFixed;
    }

    /**
     * A map of the graph's arcs; the arcs split at crossings are marked in it.
     */
    public void setListener(CapacityMap listener) {
        this.listener = listener;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long limit) {
        timeLimit = limit;
    }

    public void layout() {
        Graph graph = context.getGraph();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (context.getPosition(c.getFirst()) == null)
                context.setPosition(c.getFirst(), new Distance(0, 0));
        Arc[] arcs = graph.getArcArray();
        List[] crossings = new List[arcs.length];
        for (int i = 0; i < arcs.length; i++)
            crossings[i] = new ArrayList();
        for (int i = 0; i < arcs.length; i++)
            for (int j = i + 1; j < arcs.length; j++) {
                double[] at = cross(arcs[i], arcs[j]);
                if (at != null) {
                    Node crossing = graph.createNode();
                    context.markCrossing(crossing);
                    context.setPosition(crossing, new Distance(at[2], at[3]));
                    crossings[i].add(new Object[] {at[0], crossing});
                    crossings[j].add(new Object[] {at[1], crossing});
                }
            }
        for (int i = 0; i < arcs.length; i++) {
            Arc arc = arcs[i];
            context.getReverseEdge(arc);
            if (crossings[i].isEmpty() || arc.isLoop())
                continue;
            if (listener != null)
                listener.setBool(arc, true);
            crossings[i].sort((a, b) -> Double.compare((Double) ((Object[]) a)[0], (Double) ((Object[]) b)[0]));
            Arc rest = arc;
            for (int k = 0; k < crossings[i].size(); k++)
                rest = context.splitAt(rest, (Node) ((Object[]) crossings[i].get(k))[1]);
        }
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            sortByAngle(c.getFirst());
        context.finish();
        if (!context.isPlanar()) {
            fallback = new PlanarEmbedder();
            fallback.setTimeLimit(timeLimit);
            undo(graph);
            fallback.setContext(context);
            fallback.layout();
            return;
        }
        EdgeSegment outer = null;
        for (FaceCursor f = context.faceIterator(); f.hasCurrent(); f.next())
            if (outer == null || area(f.face()) < area(outer))
                outer = f.face();
        context.setOuterFace(outer);
    }

    public void finish() {
        if (fallback != null) {
            fallback.finish();
            return;
        }
        context.clearFaces();
        context.removeDummyEdges();
    }

    /**
     * Puts the split arcs back together, drops the crossings and the twins.
     */
    private void undo(Graph graph) {
        java.util.Map chains = new java.util.LinkedHashMap();
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (!context.isDummy(c.getNode()))
                chains.putIfAbsent(context.getOrigin(c.getNode()), c.getNode());
        Node[] nodes = graph.getNodeArray();
        for (int i = 0; i < nodes.length; i++)
            if (context.isCrossing(nodes[i]))
                graph.removeNode(nodes[i]);
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            context.removeDummyEdge(arcs[i]);
        context.clearFaces();
        for (Object origin : chains.keySet()) {
            Arc arc = (Arc) origin;
            if (arc.getGraph() == null) {
                graph.restoreEdge(arc);
                context.unlinkEdge(arc);
            }
        }
    }

    private Distance at(Node node) {
        return context.getPosition(node);
    }

    /**
     * Where the two arcs, drawn straight, cross properly: the fractions along each and the point.
     */
    private double[] cross(Arc a, Arc b) {
        Node a0 = a.getSource(), a1 = a.getTarget(), b0 = b.getSource(), b1 = b.getTarget();
        if (a0 == b0 || a0 == b1 || a1 == b0 || a1 == b1)
            return null;
        Distance p = at(a0), q = at(a1), r = at(b0), s = at(b1);
        double dx = q.x - p.x, dy = q.y - p.y, ex = s.x - r.x, ey = s.y - r.y;
        double denominator = dx * ey - dy * ex;
        if (Math.abs(denominator) < 1e-12)
            return null;
        double t = ((r.x - p.x) * ey - (r.y - p.y) * ex) / denominator;
        double u = ((r.x - p.x) * dy - (r.y - p.y) * dx) / denominator;
        if (t <= 1e-9 || t >= 1 - 1e-9 || u <= 1e-9 || u >= 1 - 1e-9)
            return null;
        return new double[] {t, u, p.x + t * dx, p.y + t * dy};
    }

    /**
     * Orders the node's out arcs clockwise on the screen (y downwards), starting east.
     */
    private void sortByAngle(Node node) {
        NodeList order = new NodeList();
        List arcs = new ArrayList();
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut())
            arcs.add(a);
        Distance p = at(node);
        arcs.sort((a, b) -> Double.compare(angle(p, (Arc) a), angle(p, (Arc) b)));
        for (int i = 0; i < arcs.size(); i++)
            order.add(arcs.get(i));
        OrderComparator comparator = new OrderComparator();
        comparator.setOrder(order);
        node.sortOut(comparator);
    }

    private double angle(Distance from, Arc arc) {
        Distance to = at(arc.getTarget());
        double a = Math.atan2(to.y - from.y, to.x - from.x);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    /**
     * The signed area of the face's polygon: negative for the outer face, whose traversal runs
     * counterclockwise on the screen.
     */
    private double area(EdgeSegment face) {
        double sum = 0;
        for (ArcIterator c = face.edgeIterator(); c.hasCurrent(); c.next()) {
            Distance p = at(c.getNode().getSource()), q = at(c.getNode().getTarget());
            sum += p.x * q.y - q.x * p.y;
        }
        return sum / 2;
    }
}
