package layout.orthogonal.flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import app.sweep.LayoutListener;
import app.sweep.PortSide;

/**
 * The compaction's working drawing of an orthogonal representation: every node, port, crossing
 * and bend is a vertex, every straight piece of an arc an edge with its direction (two
 * half-edges). A vertex keeps its edges by direction, so the faces follow from the directions
 * alone: the face of a half-edge lies on its right, and the half-edge after it is the first one
 * leaving its end to the right, straight on, to the left or back. The setup's rules make the
 * faces rectangles, its strategy gives the vertices grid coordinates; {@link #run} then spreads
 * the grid so that every node gets its size and the distances are kept, and writes the drawing
 * into the layout graph.
 */
public class FlowContext {
    public static final int NODE = 0, PORT = 1, CROSSING = 2, BEND = 3, DUMMY = 4;

    /**
     * A vertex of the working drawing.
     */
    public static class Vertex {
        public final int kind;
        /**
         * The working graph's node, or null for a bend or dummy.
         */
        public final Node node;
        public final HalfEdge[] out = new HalfEdge[4];
        public double x, y;

        Vertex(int kind, Node node) {
            this.kind = kind;
            this.node = node;
        }

        public String toString() {
            return "v" + kind + (node != null ? node.toString() : "") + "@" + x + "," + y;
        }
    }

    /**
     * One direction of an edge of the working drawing.
     */
    public static class HalfEdge {
        public final Vertex from, to;
        public final PortSide direction;
        public HalfEdge twin;
        /**
         * Added by the refinement: not part of the drawing.
         */
        public final boolean dummy;

        HalfEdge(Vertex from, Vertex to, PortSide direction, boolean dummy) {
            this.from = from;
            this.to = to;
            this.direction = direction;
            this.dummy = dummy;
        }

        public String toString() {
            return from + "-" + direction + "->" + to;
        }
    }

    private final LayoutContext context;
    private final short mode;
    private final int borderDistance;
    private final LayoutListener layoutData;
    private boolean flipped, preserveOrder;

    private final List vertices = new ArrayList();
    private final EdgeList edges = new EdgeList();
    private final Map vertexOf = new HashMap();
    private final Map firstEdge = new HashMap();
    private HalfEdge outerStart;

    public FlowContext(LayoutContext context, short mode, int borderDistance, LayoutListener layoutData) {
        this.context = context;
        this.mode = mode;
        this.borderDistance = borderDistance;
        this.layoutData = layoutData;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setPreserveOrder(boolean preserveOrder) {
        this.preserveOrder = preserveOrder;
    }

    public boolean isPreserveOrder() {
        return preserveOrder;
    }

    public LayoutListener getLayoutData() {
        return layoutData;
    }

    /**
     * The orthogonal representation compacted.
     */
    public LayoutContext getLayout() {
        return context;
    }

    /**
     * The edges of the working drawing, one half-edge each.
     */
    public EdgeList getEdges() {
        return edges;
    }

    public List getVertices() {
        return vertices;
    }

    public HalfEdge getOuterStart() {
        return outerStart;
    }

    /**
     * The distance between nodes, and between a node and an edge passing by.
     */
    public int getNodeDistance() {
        return borderDistance;
    }

    /**
     * The distance between parallel edges: the mode, or half the node distance when it is 0.
     */
    public double getEdgeDistance() {
        return mode > 0 ? mode : Math.max(1, borderDistance / 2.0);
    }

    /**
     * Builds the working drawing from the shapes of the arcs.
     */
    public void prepare() {
        OrthogonalEmbedding embedding = context.getLayoutGraph();
        for (NodeIterator c = context.getGraph().nodes(); c.hasCurrent(); c.next()) {
            Node n = c.getFirst();
            int kind = context.isPortNode(n) ? PORT : embedding.isCrossing(n) ? CROSSING : NODE;
            Vertex v = new Vertex(kind, n);
            vertices.add(v);
            vertexOf.put(n, v);
        }
        for (ArcIterator c = context.getGraph().arcs(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            if (embedding.isDummy(a))
                continue;
            String label = context.getLabel(a);
            Vertex at = (Vertex) vertexOf.get(a.getSource());
            for (int i = 0; i < label.length(); i++) {
                Vertex to = i + 1 < label.length() ? addVertex(BEND, null) : (Vertex) vertexOf.get(a.getTarget());
                HalfEdge h = connect(at, to, PortSide.of(label.charAt(i)), false);
                if (i == 0)
                    firstEdge.put(a, h);
                if (i + 1 == label.length())
                    firstEdge.put(context.getTwin(a), h.twin);
                at = to;
            }
        }
        EdgeSegment outer = embedding.getOuterFace();
        if (outer != null && outer.edgeCount() > 0) {
            Arc a = outer.edgeIterator().getNode();
            outerStart = (HalfEdge) firstEdge.get(a);
        }
    }

    public Vertex addVertex(int kind, Node node) {
        Vertex v = new Vertex(kind, node);
        vertices.add(v);
        return v;
    }

    /**
     * Adds an edge running from one vertex to the other in the direction.
     */
    public HalfEdge connect(Vertex from, Vertex to, PortSide direction, boolean dummy) {
        HalfEdge h = new HalfEdge(from, to, direction, dummy);
        HalfEdge t = new HalfEdge(to, from, direction.getOpposite(), dummy);
        h.twin = t;
        t.twin = h;
        if (from.out[direction.getIndex()] != null || to.out[t.direction.getIndex()] != null)
            throw new IllegalStateException("two edges leave a vertex in one direction: " + h);
        from.out[direction.getIndex()] = h;
        to.out[t.direction.getIndex()] = t;
        edges.add(h);
        return h;
    }

    /**
     * Splits the edge of the half-edge at a new dummy vertex, which is returned.
     */
    public Vertex split(HalfEdge h) {
        Vertex w = addVertex(DUMMY, null);
        Vertex a = h.from, b = h.to;
        a.out[h.direction.getIndex()] = null;
        b.out[h.twin.direction.getIndex()] = null;
        if (!edges.remove(h))
            edges.remove(h.twin);
        connect(a, w, h.direction, h.dummy);
        connect(w, b, h.direction, h.dummy);
        return w;
    }

    /**
     * The half-edge after the given one in its face.
     */
    public static HalfEdge next(HalfEdge h) {
        PortSide d = h.direction;
        HalfEdge[] out = h.to.out;
        if (out[d.clockwise().getIndex()] != null)
            return out[d.clockwise().getIndex()];
        if (out[d.getIndex()] != null)
            return out[d.getIndex()];
        if (out[d.counterclockwise().getIndex()] != null)
            return out[d.counterclockwise().getIndex()];
        return out[d.getOpposite().getIndex()];
    }

    /**
     * The turn from the half-edge to the next one in its face, in quarter turns clockwise: 1 a
     * convex corner, 0 straight on, -1 a reflex corner, -2 turning back.
     */
    public static int turn(HalfEdge h) {
        int t = h.direction.turnTo(next(h).direction);
        return t == 3 ? -1 : t == 2 ? -2 : t;
    }

    /**
     * The faces of the working drawing, each the list of its half-edges in order.
     */
    public List faces() {
        List faces = new ArrayList();
        Set seen = new HashSet();
        for (int i = 0; i < vertices.size(); i++) {
            HalfEdge[] out = ((Vertex) vertices.get(i)).out;
            for (int k = 0; k < 4; k++) {
                HalfEdge h = out[k];
                if (h == null || seen.contains(h))
                    continue;
                List face = new ArrayList();
                for (HalfEdge e = h; seen.add(e); e = next(e))
                    face.add(e);
                faces.add(face);
            }
        }
        return faces;
    }

    /**
     * Compacts with the setup registered on the context and writes the drawing into the graph;
     * the size map gets each working node's extent (width and height as a Distance).
     */
    public void run(IntMap sizes, LayoutGraph graph) {
        if (context.getCompaction() == null)
            throw new IllegalStateException("no compaction set up for the context");
        app.layout.orthogonal.compaction.FlowSetup setup = (app.layout.orthogonal.compaction.FlowSetup) context
                .getCompaction();
        for (NodeIterator c = context.getGraph().nodes(); c.hasCurrent(); c.next()) {
            Node original = context.getOriginal(c.getFirst());
            if (original != null && context.isAnchored(c.getFirst()))
                sizes.set(c.getFirst(), extent(graph, original));
        }
        setup.compact(this);
        write(sizes, graph);
    }

    private Distance extent(LayoutGraph graph, Node node) {
        double w = graph.getNodeWidth(node), h = graph.getNodeHeight(node);
        return flipped ? new Distance(h, w) : new Distance(w, h);
    }

    // spreading the grid

    private void write(IntMap sizes, LayoutGraph graph) {
        app.layout.orthogonal.compaction.FlowSetup setup = (app.layout.orthogonal.compaction.FlowSetup) context
                .getCompaction();
        List shown = new ArrayList();
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = (Vertex) vertices.get(i);
            if (v.kind != DUMMY || !setup.isCompacted())
                shown.add(v);
        }
        double[] columns = values(shown, true), rows = values(shown, false);
        double[] halfWidth = new double[columns.length], halfHeight = new double[rows.length];
        for (int i = 0; i < shown.size(); i++) {
            Vertex v = (Vertex) shown.get(i);
            Distance size = v.kind == NODE ? (Distance) sizes.get(v.node) : null;
            if (size == null)
                continue;
            int c = Arrays.binarySearch(columns, v.x), r = Arrays.binarySearch(rows, v.y);
            halfWidth[c] = Math.max(halfWidth[c], size.x / 2);
            halfHeight[r] = Math.max(halfHeight[r], size.y / 2);
        }
        // boxes: the lines of their border and the room they need: the node's size and, on each
        // side with ports, a fan of lines joining the ports to the node
        double gap = getEdgeDistance();
        List boxList = context.getBoxes();
        List spans = new ArrayList();
        Map fans = new HashMap();
        for (int i = 0; i < boxList.size(); i++) {
            Node box = (Node) boxList.get(i);
            List cycle = context.getPorts(box);
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            double[] fan = new double[4];
            for (int k = 0; k < cycle.size(); k++) {
                Vertex p = (Vertex) vertexOf.get(cycle.get(k));
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
                PortSide side = outward(p);
                if (side != null)
                    fan[side.getIndex()] += gap;
            }
            for (int k = 0; k < 4; k++)
                if (fan[k] > 0)
                    fan[k] += gap;
            fans.put(box, fan);
            Distance size = extent(graph, context.getOriginal(box));
            spans.add(new double[] {Arrays.binarySearch(columns, minX), Arrays.binarySearch(columns, maxX),
                    size.x + fan[1] + fan[3], Arrays.binarySearch(rows, minY), Arrays.binarySearch(rows, maxY),
                    size.y + fan[0] + fan[2]});
        }
        double[] xs = spread(columns, halfWidth, spans, 0);
        double[] ys = spread(rows, halfHeight, spans, 3);
        Map at = new HashMap();
        for (int i = 0; i < shown.size(); i++) {
            Vertex v = (Vertex) shown.get(i);
            at.put(v, new double[] {xs[Arrays.binarySearch(columns, v.x)], ys[Arrays.binarySearch(rows, v.y)]});
        }
        // nodes, in the grid's frame
        Map centers = new HashMap();
        for (int i = 0; i < shown.size(); i++) {
            Vertex v = (Vertex) shown.get(i);
            if (v.kind == NODE && context.getOriginal(v.node) != null)
                centers.put(context.getOriginal(v.node), at.get(v));
        }
        Map fanRoutes = new HashMap();
        for (int i = 0; i < boxList.size(); i++) {
            Node box = (Node) boxList.get(i);
            List cycle = context.getPorts(box);
            double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
            for (int k = 0; k < cycle.size(); k++) {
                double[] p = (double[]) at.get(vertexOf.get(cycle.get(k)));
                x0 = Math.min(x0, p[0]);
                x1 = Math.max(x1, p[0]);
                y0 = Math.min(y0, p[1]);
                y1 = Math.max(y1, p[1]);
            }
            double[] fan = (double[]) fans.get(box);
            Distance size = extent(graph, context.getOriginal(box));
            double nx = x0 + fan[3] + (x1 - x0 - size.x - fan[1] - fan[3]) / 2;
            double ny = y0 + fan[0] + (y1 - y0 - size.y - fan[0] - fan[2]) / 2;
            double[] node = {nx, ny, nx + size.x, ny + size.y};
            centers.put(context.getOriginal(box), new double[] {nx + size.x / 2, ny + size.y / 2});
            double[] bounds = {x0, y0, x1, y1};
            for (int side = 0; side < 4; side++)
                fanRoutes.putAll(fan(cycle, PortSide.fromIndex(side), node, bounds, at, gap));
        }
        // edges, in the grid's frame
        Map routes = new HashMap();
        Set done = new HashSet();
        for (ArcIterator c = context.getGraph().arcs(); c.hasCurrent(); c.next()) {
            Arc edge = context.getOriginalEdge(c.getNode());
            if (edge == null || !done.add(edge))
                continue;
            NodeList chain = context.getChain(edge);
            List points = new ArrayList();
            Vertex v = null;
            for (ArcIterator k = chain.listCursor(); k.hasCurrent(); k.next()) {
                v = (Vertex) vertexOf.get(k.getNode().getSource());
                if (points.isEmpty()) {
                    if (fanRoutes.containsKey(v))
                        points.addAll((List) fanRoutes.get(v));
                    points.add(at.get(v));
                }
                String label = context.getLabel(k.getNode());
                for (int s = 0; s < label.length(); s++) {
                    // along the segment, past the vertices the refinement put on it
                    int d = PortSide.of(label.charAt(s)).getIndex();
                    do
                        v = v.out[d].to;
                    while (v.kind == DUMMY);
                    points.add(at.get(v));
                }
            }
            if (v != null && fanRoutes.containsKey(v)) {
                List back = new ArrayList((List) fanRoutes.get(v));
                java.util.Collections.reverse(back);
                points.addAll(back);
            }
            routes.put(edge, points);
        }
        // into the layout graph: flipped if asked, moved to the origin
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        for (Object o : centers.keySet()) {
            double[] c = flip((double[]) centers.get(o));
            minX = Math.min(minX, c[0] - graph.getNodeWidth((Node) o) / 2);
            minY = Math.min(minY, c[1] - graph.getNodeHeight((Node) o) / 2);
        }
        for (Object o : routes.values())
            for (Object p : (List) o) {
                double[] q = flip((double[]) p);
                minX = Math.min(minX, q[0]);
                minY = Math.min(minY, q[1]);
            }
        double dx = context.getOriginX() - minX, dy = context.getOriginY() - minY;
        double maxX = context.getOriginX(), maxY = context.getOriginY();
        for (Object o : centers.keySet()) {
            Node node = (Node) o;
            double[] c = flip((double[]) centers.get(node));
            graph.setCenter(node, c[0] + dx, c[1] + dy);
            maxX = Math.max(maxX, c[0] + dx + graph.getNodeWidth(node) / 2);
            maxY = Math.max(maxY, c[1] + dy + graph.getNodeHeight(node) / 2);
        }
        for (Object o : routes.keySet()) {
            List points = (List) routes.get(o);
            EdgeList route = new EdgeList();
            for (int i = 0; i < points.size(); i++) {
                double[] p = (double[]) points.get(i);
                if (i > 0 && i + 1 < points.size()) {
                    double[] q = (double[]) points.get(i - 1), r = (double[]) points.get(i + 1);
                    if ((q[0] == p[0] && p[0] == r[0]) || (q[1] == p[1] && p[1] == r[1]))
                        continue;
                }
                double[] f = flip(p);
                route.add(new Distance(f[0] + dx, f[1] + dy));
                maxX = Math.max(maxX, f[0] + dx);
                maxY = Math.max(maxY, f[1] + dy);
            }
            if (route.size() == 1)
                route.add(new Distance(((Distance) route.getFirst()).x, ((Distance) route.getFirst()).y));
            graph.setEdgePointList((Arc) o, route);
        }
        context.setBounds(new Rect(context.getOriginX(), context.getOriginY(), maxX - context.getOriginX(),
                maxY - context.getOriginY()));
    }

    private double[] flip(double[] p) {
        return flipped ? new double[] {p[1], p[0]} : p;
    }

    /**
     * The direction the edge of a port leaves its box by, or null for a corner or another vertex.
     */
    private PortSide outward(Vertex port) {
        if (port.kind != PORT || context.isCorner(port.node))
            return null;
        for (Arc a = port.node.getFirstOut(); a != null; a = a.getNextOut())
            if (!context.isBorder(a))
                return context.getSide(a);
        return null;
    }

    /**
     * The routes from the node's border to the ports of one side of its box, each ending next to
     * its port: the ports are joined to points spread evenly over the node's side, an edge that
     * must shift sideways doing so on a line of its own between node and box, the outer ones
     * nearest the node, so that no two routes meet.
     */
    private Map fan(List cycle, PortSide side, double[] node, double[] box, Map at, double gap) {
        List ports = new ArrayList();
        // the lines of the ports on the other two sides: no shifting line may run on them
        List taken = new ArrayList();
        for (int k = 0; k < cycle.size(); k++) {
            Vertex p = (Vertex) vertexOf.get(cycle.get(k));
            if (side.matches(outward(p)))
                ports.add(p);
            else if (outward(p) != null && outward(p).isVertical() != side.isVertical())
                taken.add(((double[]) at.get(p))[side.isVertical() ? 1 : 0]);
        }
        Map result = new HashMap();
        if (ports.isEmpty())
            return result;
        final int along = side.isVertical() ? 0 : 1;
        ports.sort((a, b) -> Double.compare(((double[]) at.get(a))[along], ((double[]) at.get(b))[along]));
        int k = ports.size();
        double low = along == 0 ? node[0] : node[1], high = along == 0 ? node[2] : node[3];
        double border = side.getIndex() == 0 ? node[1] : side.getIndex() == 1 ? node[2] : side.getIndex() == 2 ? node[3]
                : node[0];
        double outwards = side.getIndex() == 0 || side.getIndex() == 3 ? -1 : 1;
        double limit = box[side.getIndex() == 0 ? 1 : side.getIndex() == 1 ? 2 : side.getIndex() == 2 ? 3 : 0];
        List lines = new ArrayList();
        for (int j = 1; Math.abs(gap * j / 2) < Math.abs(limit - border) - 1e-9; j++) {
            double line = border + outwards * gap * j / 2;
            boolean free = true;
            for (int t = 0; t < taken.size(); t++)
                free &= Math.abs((Double) taken.get(t) - line) > 1e-6;
            if (free)
                lines.add(line);
        }
        double[] target = new double[k];
        int[] level = new int[k];
        for (int i = 0; i < k; i++)
            target[i] = low + (high - low) * (i + 1) / (k + 1);
        int shifted = 0;
        for (int i = 0; i < k; i++)
            if (((double[]) at.get(ports.get(i)))[along] < target[i])
                level[i] = ++shifted;
        shifted = 0;
        for (int i = k - 1; i >= 0; i--)
            if (((double[]) at.get(ports.get(i)))[along] > target[i])
                level[i] = ++shifted;
        for (int i = 0; i < k; i++) {
            double[] port = (double[]) at.get(ports.get(i));
            List route = new ArrayList();
            route.add(point(along, target[i], border));
            if (level[i] > 0) {
                double across = level[i] <= lines.size() ? (Double) lines.get(level[i] - 1)
                        : border + outwards * gap * level[i];
                route.add(point(along, target[i], across));
                route.add(point(along, port[along], across));
            } else if (port[along] != target[i])
                route.add(point(along, port[along], border));
            result.put(ports.get(i), route);
        }
        return result;
    }

    private static double[] point(int along, double a, double across) {
        return along == 0 ? new double[] {a, across} : new double[] {across, a};
    }

    /**
     * The distinct grid coordinates of the vertices, ascending.
     */
    private static double[] values(List shown, boolean x) {
        java.util.TreeSet set = new java.util.TreeSet();
        for (int i = 0; i < shown.size(); i++)
            set.add(x ? ((Vertex) shown.get(i)).x : ((Vertex) shown.get(i)).y);
        double[] result = new double[set.size()];
        int i = 0;
        for (Object o : set)
            result[i++] = (Double) o;
        return result;
    }

    /**
     * The drawing coordinate of each grid line: neighbouring lines keep the half extents of
     * their nodes apart plus the node distance (half of it next to a line without nodes, the edge
     * distance between lines of edges only); a box spans at least the room it needs.
     */
    private double[] spread(double[] lines, double[] half, List spans, int at) {
        int n = lines.length;
        List constraints = new ArrayList();
        for (int i = 0; i + 1 < n; i++) {
            double gap;
            if (half[i] > 0 && half[i + 1] > 0)
                gap = half[i] + half[i + 1] + borderDistance;
            else if (half[i] > 0 || half[i + 1] > 0)
                gap = half[i] + half[i + 1] + Math.max(getEdgeDistance(), borderDistance / 2.0);
            else
                gap = getEdgeDistance();
            constraints.add(new double[] {i, i + 1, gap});
        }
        for (int i = 0; i < spans.size(); i++) {
            double[] s = (double[]) spans.get(i);
            if ((int) s[at] < (int) s[at + 1])
                constraints.add(new double[] {s[at], s[at + 1], s[at + 2]});
        }
        return longestPaths(n, constraints);
    }

    /**
     * Longest paths from position 0 through the constraints (from, to, length: x[to] is at
     * least x[from] + length), or null if they contradict each other.
     */
    private static double[] longestPaths(int n, List constraints) {
        double[] x = new double[n];
        for (int round = 0; round <= n; round++) {
            boolean changed = false;
            for (int i = 0; i < constraints.size(); i++) {
                double[] c = (double[]) constraints.get(i);
                int from = (int) c[0], to = (int) c[1];
                if (x[from] + c[2] > x[to] + 1e-9) {
                    x[to] = x[from] + c[2];
                    changed = true;
                }
            }
            if (!changed)
                return x;
        }
        return null;
    }
}
