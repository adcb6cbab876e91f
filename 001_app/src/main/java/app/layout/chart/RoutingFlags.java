package app.layout.chart;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * Channel edge router: routes each edge as an orthogonal polyline through the channels between the
 * nodes. The lines a route may run on are the node borders moved out by the minimum segment and the
 * middles of the channels between them; the k-th edge runs on its own track in each channel,
 * the spacing apart from the middle. Of the routes on those lines that cross no node, each edge
 * takes the shortest, a bend counting as a length of twice the minimum segment and a length run on
 * an earlier edge's route as three times that length. Mode 0 routes
 * every edge, any other mode the edges the attributes under the key mark true.
 */
public class RoutingFlags implements CoreLayouter {

    /** Control value the package's classes branch on; 0 takes their plain path. */
    public static int FLAG;

    private Object key = SELECTED_EDGES_KEY;
    private byte mode;
    private double spacing = 4;
    private final double minSegment = 10;

    public RoutingFlags() {
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph g) {
        List<Rect> boxes = new ArrayList<>();
        List<Node> nodes = new ArrayList<>();
        for (NodeIterator i = g.nodes(); i.hasCurrent(); i.next()) {
            nodes.add(i.node());
            boxes.add(g.getNodeBounds(i.node()));
        }
        int track = 0;
        List<double[]> taken = new ArrayList<>();
        for (ArcIterator i = g.getArcs(); i.hasCurrent(); i.next()) {
            Arc arc = i.getNode();
            if (!routes(arc))
                continue;
            // tracks -2..2: the edges alternate around each channel's middle
            double shift = ((track++ % 5) - 2) * spacing;
            EdgeList route = route(boxes, nodes.indexOf(arc.getSource()), nodes.indexOf(arc.getTarget()), shift, taken);
            if (route == null)
                continue;
            g.setEdgePointList(arc, route);
            for (int k = 1; k < route.size(); k++) {
                Distance a = (Distance) route.get(k - 1), b = (Distance) route.get(k);
                taken.add(new double[] {a.getX(), a.getY(), b.getX(), b.getY()});
            }
        }
    }

    /** Whether the router routes the arc: no loop, and in mode 0 every arc, else those marked under the key. */
    boolean routes(Arc arc) {
        Attributes marked = ((LayoutGraph) arc.getGraph()).getAttributes(key);
        return !arc.isLoop() && (mode == 0 || marked != null && marked.getBool(arc));
    }

    /** The route from the center of box s to the center of box t, clipped to their borders; null if none. */
    private EdgeList route(List<Rect> boxes, int s, int t, double shift, List<double[]> taken) {
        Distance from = boxes.get(s).getCenter(), to = boxes.get(t).getCenter();
        double[] xs = lines(boxes, boxes.get(s), boxes.get(t), true, shift);
        double[] ys = lines(boxes, boxes.get(s), boxes.get(t), false, shift);
        int nx = xs.length, ny = ys.length;
        int start = Arrays.binarySearch(xs, from.getX()) * ny + Arrays.binarySearch(ys, from.getY());
        int goal = Arrays.binarySearch(xs, to.getX()) * ny + Arrays.binarySearch(ys, to.getY());
        // Dijkstra over (grid point, direction of arrival); directions 0 +x, 1 -x, 2 +y, 3 -y
        double[] cost = new double[nx * ny * 4];
        int[] back = new int[cost.length];
        Arrays.fill(cost, Double.MAX_VALUE);
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        for (int d = 0; d < 4; d++) {
            cost[start * 4 + d] = 0;
            back[start * 4 + d] = -1;
            queue.add(new double[] {0, start * 4 + d});
        }
        int reached = -1;
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int state = (int) top[1];
            if (top[0] > cost[state])
                continue;
            int p = state / 4;
            if (p == goal) {
                reached = state;
                break;
            }
            for (int d = 0; d < 4; d++) {
                int ix = p / ny + (d == 0 ? 1 : d == 1 ? -1 : 0), iy = p % ny + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (ix < 0 || ix >= nx || iy < 0 || iy >= ny)
                    continue;
                int q = ix * ny + iy;
                if (!free(boxes, xs[p / ny], ys[p % ny], xs[ix], ys[iy], p == start ? s : -1, q == goal ? t : -1))
                    continue;
                double c = top[0] + Math.abs(xs[ix] - xs[p / ny]) + Math.abs(ys[iy] - ys[p % ny])
                    + 2 * shared(taken, xs[p / ny], ys[p % ny], xs[ix], ys[iy])
                    + (p != start && d != state % 4 ? 2 * minSegment : 0);
                if (c < cost[q * 4 + d]) {
                    cost[q * 4 + d] = c;
                    back[q * 4 + d] = state;
                    queue.add(new double[] {c, q * 4 + d});
                }
            }
        }
        if (reached < 0 || start == goal)
            return null;
        List<Distance> points = new ArrayList<>();
        for (int state = reached; state >= 0; state = back[state]) {
            Distance point = new Distance(xs[state / 4 / ny], ys[state / 4 % ny]);
            // points on one line with their neighbours are no bends
            if (points.size() >= 2 && collinear(points.get(points.size() - 2), points.get(points.size() - 1), point))
                points.set(points.size() - 1, point);
            else if (points.isEmpty() || !points.get(points.size() - 1).equals(point))
                points.add(point);
        }
        EdgeList route = new EdgeList();
        for (int i = points.size() - 1; i >= 0; i--)
            route.add(points.get(i));
        // the ends sit where the route leaves the source and enters the target
        route.setFirst(border(boxes.get(s), from, points.get(points.size() - 2)));
        route.setLast(border(boxes.get(t), to, points.get(1)));
        return route;
    }

    /**
     * The sorted lines of one axis: the two ends' centers, the node borders moved out by the minimum
     * segment and the middles of the channels between neighbouring borders, moved by the shift;
     * none but the centers inside the two ends, so that a route leaves its source in one piece.
     */
    private double[] lines(List<Rect> boxes, Rect source, Rect target, boolean x, double shift) {
        double a = x ? source.getCenterX() : source.getCenterY(), b = x ? target.getCenterX() : target.getCenterY();
        TreeSet<Double> borders = new TreeSet<>();
        for (Rect r : boxes) {
            borders.add(x ? r.getX() : r.getY());
            borders.add(x ? r.getMaxX() : r.getMaxY());
        }
        TreeSet<Double> lines = new TreeSet<>(Arrays.asList(a, b));
        Double previous = null;
        for (double border : borders) {
            lines.add(border - minSegment);
            lines.add(border + minSegment);
            if (previous != null && border - previous > 4 * minSegment)
                lines.add((previous + border) / 2 + shift);
            previous = border;
        }
        lines.removeIf(line -> inside(source, line, x) || inside(target, line, x));
        lines.addAll(Arrays.asList(a, b));
        return lines.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean inside(Rect r, double line, boolean x) {
        return x ? line > r.getX() && line < r.getMaxX() : line > r.getY() && line < r.getMaxY();
    }

    /** True when the axis-parallel piece crosses the inside of no box but the ones of the given indices. */
    private static boolean free(List<Rect> boxes, double x1, double y1, double x2, double y2, int allowed, int allowed2) {
        for (int i = 0; i < boxes.size(); i++) {
            Rect r = boxes.get(i);
            if (i != allowed && i != allowed2 && Math.max(x1, x2) > r.getX() && Math.min(x1, x2) < r.getMaxX()
                    && Math.max(y1, y2) > r.getY() && Math.min(y1, y2) < r.getMaxY())
                return false;
        }
        return true;
    }

    /** How long the axis-parallel piece runs on the pieces of the routes taken before. */
    private static double shared(List<double[]> taken, double x1, double y1, double x2, double y2) {
        double length = 0;
        for (double[] piece : taken) {
            if (y1 == y2 && piece[1] == y1 && piece[3] == y1)
                length += Math.max(0, Math.min(Math.max(x1, x2), Math.max(piece[0], piece[2])) - Math.max(Math.min(x1, x2), Math.min(piece[0], piece[2])));
            else if (x1 == x2 && piece[0] == x1 && piece[2] == x1)
                length += Math.max(0, Math.min(Math.max(y1, y2), Math.max(piece[1], piece[3])) - Math.max(Math.min(y1, y2), Math.min(piece[1], piece[3])));
        }
        return length;
    }

    private static boolean collinear(Distance a, Distance b, Distance c) {
        return (a.getX() == b.getX() && b.getX() == c.getX()) || (a.getY() == b.getY() && b.getY() == c.getY());
    }

    /** Where the axis-parallel piece from the box's center towards the point leaves the box. */
    private static Distance border(Rect r, Distance center, Distance towards) {
        if (towards.getX() == center.getX())
            return new Distance(center.getX(), towards.getY() > center.getY() ? r.getMaxY() : r.getY());
        return new Distance(towards.getX() > center.getX() ? r.getMaxX() : r.getX(), center.getY());
    }

    /**
     * Whether the router holds the arc's ends to their sides, as the port constraint its filters
     * hand on: an arc marked under the router's key is; without marks in the graph, the default.
     */
    static boolean routeFlags(RoutingFlags flags, Arc arc, boolean byDefault) {
        Attributes marked = ((LayoutGraph) arc.getGraph()).getAttributes(flags.key);
        return marked == null ? byDefault : marked.getBool(arc);
    }
}
