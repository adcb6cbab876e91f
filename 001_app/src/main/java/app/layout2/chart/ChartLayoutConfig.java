package app.layout2.chart;

import java.util.Arrays;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout.chart.RadialNodeLayout;

/**
 * The organic edge router: routes arcs from node centre to node centre as the shortest polylines
 * that keep the minimal distance from every other node (bends just outside the corners of the
 * nodes' boxes grown by that distance). Without routing all edges, an arc whose route already
 * keeps that distance stays as it is. The scope is the arcs marked true under
 * {@link #SELECTED_EDGES_KEY}, all arcs when the graph has no such map. An arc with no free way
 * (its ends too close to other nodes) is drawn straight.
 */
public class ChartLayoutConfig implements CoreLayouter {
    /** Graph attribute marking the arcs to route; without it every arc is routed. */
    public static final Object SELECTED_EDGES_KEY = "app.layout2.chart.ChartLayoutConfig.SELECTED_EDGES_KEY";

    /** How far outside the grown boxes the bends lie. */
    private static final double MARGIN = 1.0;

    private double minimalDistance = 10.0;
    private boolean useBends;
    private boolean routeAllEdges;

    public double getMinimalDistance() {
        return minimalDistance;
    }

    public void setMinimalDistance(double distance) {
        minimalDistance = distance;
    }

    public boolean isUseBends() {
        return useBends;
    }

    public void setUseBends(boolean value) {
        useBends = value;
    }

    public boolean isRouteAllEdges() {
        return routeAllEdges;
    }

    public void setRouteAllEdges(boolean value) {
        routeAllEdges = value;
    }

    /**
     * The stage that enlarges every node to a square around its centre, its diagonal plus 2.5
     * minimal distances wide, while its core layouter runs: a core that removes overlaps then
     * leaves the nodes apart, with room for the routes between them.
     */
    public CoreLayouterHolder createStage() {
        return new RadialNodeLayout(this);
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Attributes scope = graph.getAttributes(SELECTED_EDGES_KEY);
        Node[] nodes = graph.getNodeArray();
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Arc arc = arcs[i];
            if (scope != null && !scope.getBool(arc) || arc.getSource() == arc.getTarget())
                continue;
            if (!routeAllEdges && keepsDistance(graph, nodes, arc))
                continue;
            Distance from = graph.getCenter(arc.getSource());
            Distance to = graph.getCenter(arc.getTarget());
            graph.setEdgeEnds(arc, from, to);
            graph.setEdgeRoute(arc, route(graph, nodes, arc, from, to));
        }
    }

    /** Whether every segment of the arc's present route keeps the distance from the other nodes. */
    private boolean keepsDistance(LayoutGraph graph, Node[] nodes, Arc arc) {
        double[][] boxes = obstacles(graph, nodes, arc, minimalDistance);
        EdgeList points = graph.getEdgeFullPoints(arc);
        Distance previous = null;
        for (int k = 0; k < points.size(); k++) {
            Distance p = (Distance) points.get(k);
            if (previous != null && blocked(boxes, previous, p))
                return false;
            previous = p;
        }
        return true;
    }

    /**
     * The boxes of the nodes but the arc's ends and the nodes that hold an end (its groups), grown
     * by the distance: x1, y1, x2, y2.
     */
    private static double[][] obstacles(LayoutGraph graph, Node[] nodes, Arc arc, double grow) {
        double[][] boxes = new double[nodes.length][];
        Rect source = graph.getNodeBounds(arc.getSource()), target = graph.getNodeBounds(arc.getTarget());
        int count = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == arc.getSource() || nodes[i] == arc.getTarget())
                continue;
            Rect r = graph.getNodeBounds(nodes[i]);
            if (holds(r, source) || holds(r, target))
                continue;
            boxes[count++] = new double[] {r.getX() - grow, r.getY() - grow,
                r.getX() + r.getWidth() + grow, r.getY() + r.getHeight() + grow};
        }
        return Arrays.copyOf(boxes, count);
    }

    private static boolean holds(Rect outer, Rect inner) {
        return outer.getX() <= inner.getX() && outer.getY() <= inner.getY()
            && outer.getX() + outer.getWidth() >= inner.getX() + inner.getWidth()
            && outer.getY() + outer.getHeight() >= inner.getY() + inner.getHeight();
    }

    /**
     * The bends of the shortest way from one centre to the other through the corners of the
     * grown boxes (A* on their visibility graph, the straight distance to the end as its estimate);
     * none when the straight line is free or no way is.
     */
    private EdgeList route(LayoutGraph graph, Node[] nodes, Arc arc, Distance from, Distance to) {
        double[][] all = obstacles(graph, nodes, arc, minimalDistance);
        // A box that holds an end can't be gone around: it does not count.
        double[][] boxes = new double[all.length][];
        int count = 0;
        for (int i = 0; i < all.length; i++)
            if (!inside(all[i], from) && !inside(all[i], to))
                boxes[count++] = all[i];
        boxes = Arrays.copyOf(boxes, count);
        if (!blocked(boxes, from, to))
            return new EdgeList();

        Distance[] points = new Distance[2 + 4 * boxes.length];
        int n = 0;
        points[n++] = from;
        points[n++] = to;
        for (int i = 0; i < boxes.length; i++) {
            double[] b = boxes[i];
            Distance[] corners = {new Distance(b[0] - MARGIN, b[1] - MARGIN), new Distance(b[2] + MARGIN, b[1] - MARGIN),
                new Distance(b[2] + MARGIN, b[3] + MARGIN), new Distance(b[0] - MARGIN, b[3] + MARGIN)};
            for (int c = 0; c < corners.length; c++) {
                boolean free = true;
                for (int j = 0; j < boxes.length && free; j++)
                    free = !inside(boxes[j], corners[c]);
                if (free)
                    points[n++] = corners[c];
            }
        }
        double[] length = new double[n];
        int[] previous = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(length, Double.POSITIVE_INFINITY);
        Arrays.fill(previous, -1);
        length[0] = 0;
        while (true) {
            int u = -1;
            for (int i = 0; i < n; i++)
                if (!done[i] && length[i] < Double.POSITIVE_INFINITY && (u < 0
                    || length[i] + distance(points[i], to) < length[u] + distance(points[u], to)))
                    u = i;
            if (u < 0 || u == 1)
                break;
            done[u] = true;
            for (int v = 0; v < n; v++) {
                if (done[v])
                    continue;
                double d = length[u] + distance(points[u], points[v]);
                if (d < length[v] && !blocked(boxes, points[u], points[v])) {
                    length[v] = d;
                    previous[v] = u;
                }
            }
        }
        EdgeList bends = new EdgeList();
        if (previous[1] < 0)
            return bends;
        for (int v = previous[1]; v > 0; v = previous[v])
            bends.addFirst(points[v]);
        return bends;
    }

    private static double distance(Distance a, Distance b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Whether the point lies strictly inside the box. */
    private static boolean inside(double[] box, Distance p) {
        return p.x > box[0] && p.x < box[2] && p.y > box[1] && p.y < box[3];
    }

    /** Whether the segment passes through the inside of one of the boxes. */
    private static boolean blocked(double[][] boxes, Distance a, Distance b) {
        for (int i = 0; i < boxes.length; i++)
            if (crosses(boxes[i], a, b))
                return true;
        return false;
    }

    /** Whether the segment a-b meets the open box (clipped against its four sides). */
    private static boolean crosses(double[] box, Distance a, Distance b) {
        double t0 = 0, t1 = 1;
        double dx = b.x - a.x, dy = b.y - a.y;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {a.x - box[0], box[2] - a.x, a.y - box[1], box[3] - a.y};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] <= 0)
                    return false;
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0)
                    t0 = Math.max(t0, t);
                else
                    t1 = Math.min(t1, t);
            }
        }
        // A segment that only touches the box's border or a corner does not count.
        return t1 - t0 > 1e-9 && inside(box, new Distance(a.x + dx * (t0 + t1) / 2, a.y + dy * (t0 + t1) / 2));
    }
}
