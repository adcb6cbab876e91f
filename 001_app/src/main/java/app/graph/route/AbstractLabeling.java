package app.graph.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

import app.geom.Distance;
import app.geom.ListSorter;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;

/**
 * The edge router: it gives edges new routes around the nodes, leaving the nodes where they are.
 * Each edge is searched for on the lines along the node borders (kept the node-to-edge distance
 * away), through the node centers and, with a grid set, along the grid: the cheapest route counts
 * its length, a penalty per bend and per crossing of a route found before (its descriptor's
 * penalty settings) and a penalty for running along a route found before; its first and last bends
 * stay the descriptor's minimal first and last segment lengths away from the end nodes. The route
 * then takes the style of its descriptor ({@link NodeBox}, from the graph attribute
 * {@link #EDGE_DESCRIPTOR_KEY} or the default one): orthogonal, octilinear (corners cut by
 * diagonal pieces) or curved (corners rounded by short pieces). Where several edges leave or enter
 * one side of a node, their ends are spread along that side, the edge-to-edge distance apart.
 * <p>
 * The scope tells which edges are routed: all ({@link #SCOPE_ALL_EDGES}), those the selection
 * attribute marks ({@link #SCOPE_SELECTED_EDGES}) or those at nodes it marks
 * ({@link #SCOPE_AT_SELECTED_NODES}); the selection attribute is
 * {@link CoreLayouter#SELECTED_EDGES_KEY} / {@link CoreLayouter#SELECTED_NODES_KEY} unless another
 * key is registered.
 */
public class AbstractLabeling extends MultiStageLayouter {
    public static final byte SCOPE_ALL_EDGES = 0;
    public static final byte SCOPE_SELECTED_EDGES = 2;
    public static final byte SCOPE_AT_SELECTED_NODES = 4;

    public static final Object EDGE_DESCRIPTOR_KEY = "app.graph.route.AbstractLabeling.EDGE_DESCRIPTOR_KEY";
    /**
     * The graph attribute of the bus each edge belongs to; read by the stages that bundle edges.
     */
    public static final Object BUS_DESCRIPTOR_KEY = "app.graph.route.AbstractLabeling.BUS_DESCRIPTOR_KEY";
    /**
     * The graph attribute (a node map) holding, for each edge's data, the segment assigners that
     * the cells' searches made for its segments.
     */
    public static final Object SEGMENT_KEY = "app.graph.route.AbstractLabeling.SEGMENT_KEY";

    private static final double BEND_COST = 20;
    private static final double SHARED_COST = 4;
    /**
     * The length a point of the descriptor's penalty settings costs: the default bend penalty (3)
     * costs {@link #BEND_COST}.
     */
    private static final double PENALTY_UNIT = BEND_COST / 3;

    private byte scope = SCOPE_ALL_EDGES;
    private Object selectionKey;
    private NodeBox defaultDescriptor = new NodeBox();
    private double minimalNodeToEdgeDistance = 10;
    private Bounds grid;
    private boolean considerNodeLabels;
    private boolean considerEdgeLabels;
    private boolean skipContained;
    private boolean edgeLabelAware;
    private boolean reroutingEnabled;
    private long maximumDuration = Long.MAX_VALUE;
    /** The orthogonal path search's route information and its partition of the area (held only: nothing sets them yet). */
    private ChainData chainData;
    private ScanItem routeSettings;
    /** The edges the running layout routes, null between runs. */
    private List routedArcs;

    public AbstractLabeling() {
        setHasOrientationStage(false);
    }

    public byte getScope() {
        return scope;
    }

    public void setScope(byte scope) {
        if (scope != SCOPE_ALL_EDGES && scope != SCOPE_SELECTED_EDGES && scope != SCOPE_AT_SELECTED_NODES)
            throw new IllegalArgumentException("Unknown scope: " + scope);
        this.scope = scope;
    }

    /**
     * Same as {@link #setScope}.
     */
    public void setMode(byte mode) {
        setScope(mode);
    }

    /**
     * The attribute that marks the edges (or nodes) to route, instead of the default keys.
     */
    public void registerKey(Object key) {
        this.selectionKey = key;
    }

    public Object getSelectionKey() {
        return selectionKey;
    }

    public NodeBox getDefaultEdgeDescriptor() {
        return defaultDescriptor;
    }

    public void setDefaultEdgeDescriptor(NodeBox descriptor) {
        this.defaultDescriptor = descriptor;
    }

    public double getMinimalNodeToEdgeDistance() {
        return minimalNodeToEdgeDistance;
    }

    public void setMinimalNodeToEdgeDistance(double distance) {
        if (distance < 0)
            throw new IllegalArgumentException("Negative distance: " + distance);
        this.minimalNodeToEdgeDistance = distance;
    }

    public Bounds getGrid() {
        return grid;
    }

    /**
     * The grid the routes prefer to run on; null for none.
     */
    public void setGrid(Bounds grid) {
        this.grid = grid;
    }

    public boolean isConsiderNodeLabels() {
        return considerNodeLabels;
    }

    /**
     * Whether the routes keep off the node labels too.
     */
    public void setConsiderNodeLabels(boolean considerNodeLabels) {
        this.considerNodeLabels = considerNodeLabels;
    }

    public boolean isSkipContained() {
        return skipContained;
    }

    /**
     * Whether a node label that lies wholly inside its node is left out when the routes keep off
     * the node labels.
     */
    public void setSkipContained(boolean skipContained) {
        this.skipContained = skipContained;
    }

    public boolean isConsiderEdgeLabels() {
        return considerEdgeLabels;
    }

    /**
     * Whether the routes keep off the labels of the edges that are not routed.
     */
    public void setConsiderEdgeLabels(boolean considerEdgeLabels) {
        this.considerEdgeLabels = considerEdgeLabels;
    }

    public boolean isEdgeLabelAware() {
        return edgeLabelAware;
    }

    public void setEdgeLabelAware(boolean edgeLabelAware) {
        this.edgeLabelAware = edgeLabelAware;
    }

    public boolean isReroutingEnabled() {
        return reroutingEnabled;
    }

    /**
     * Whether, after all edges are routed, each is routed once more with the others in place.
     */
    public void setReroutingEnabled(boolean reroutingEnabled) {
        this.reroutingEnabled = reroutingEnabled;
    }

    /** Each edge's label state, made on first ask. */
    private final Map labelStates = new HashMap();

    /**
     * The label state the labeling keeps for the edge; an empty one the first time it is asked.
     */
    static LabelState stateOf(AbstractLabeling labeling, Arc edge) {
        LabelState state = (LabelState) labeling.labelStates.get(edge);
        if (state == null) {
            state = new LabelState();
            labeling.labelStates.put(edge, state);
        }
        return state;
    }

    /** The path search of the run, while one routes with it; null otherwise. */
    private RouteContext context;

    RouteContext getContext() {
        return context;
    }

    /**
     * Whether the path segment crosses some space, so that labels keep off it; a zero-length one
     * (a repeated point) does not.
     */
    static boolean isCrossing(SweepInput segment) {
        return segment.length() > 0;
    }

    ChainData getChainData() {
        return chainData;
    }

    ScanItem getRouteSettings() {
        return routeSettings;
    }

    /**
     * The label strategy held as the search's partition, or null when none is held (a subclass
     * such as DefaultLabelingStrategy then makes its own).
     */
    public LabelStrategy getStrategy() {
        return routeSettings instanceof LabelStrategy ? (LabelStrategy) routeSettings : null;
    }

    public long getMaximumDuration() {
        return maximumDuration;
    }

    /**
     * The time the router may take, in milliseconds; edges not reached by then keep straight
     * routes.
     */
    public void setMaximumDuration(long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    protected boolean needsPreparation(LayoutGraph graph) {
        return true;
    }

    protected void prepareGraph(LayoutGraph graph) {
        routeEdges(graph);
    }

    /**
     * Whether the segment runs horizontally.
     */
    public static boolean isHorizontal(SweepInput segment) {
        return segment.isHorizontal();
    }

    public static boolean isVertical(SweepInput segment) {
        return segment.isVertical();
    }

    private boolean isSelected(LayoutGraph g, Arc a) {
        if (scope == SCOPE_ALL_EDGES)
            return true;
        if (scope == SCOPE_SELECTED_EDGES) {
            Attributes marks = g.getAttribute(selectionKey != null ? selectionKey : CoreLayouter.SELECTED_EDGES_KEY);
            return marks != null && marks.getBool(a);
        }
        Attributes marks = g.getAttribute(selectionKey != null ? selectionKey : CoreLayouter.SELECTED_NODES_KEY);
        return marks != null && (marks.getBool(a.getSource()) || marks.getBool(a.getTarget()));
    }

    NodeBox descriptorOf(LayoutGraph g, Arc a) {
        Attributes descriptors = g.getAttribute(EDGE_DESCRIPTOR_KEY);
        NodeBox d = descriptors == null ? null : (NodeBox) descriptors.get(a);
        return d == null ? defaultDescriptor : d;
    }

    /**
     * The descriptor the edge is routed with (its end segment lengths among its settings): the one
     * the graph attribute {@link #EDGE_DESCRIPTOR_KEY} gives it, else the default one.
     */
    NodeBox getEndpointBox(Arc a) {
        return descriptorOf((LayoutGraph) a.getGraph(), a);
    }

    /** The route the orthogonal path search finds for the edge over its partition; null without a search. */
    RouteTracker lookupRoute(Arc a) {
        return chainData == null ? null : chainData.findPath(a, routeSettings);
    }

    void routeEdges(LayoutGraph g) {
        long deadline = maximumDuration == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + maximumDuration;
        List arcs = new ArrayList();
        for (ArcIterator it = g.arcs(); it.hasCurrent(); it.next())
            if (isSelected(g, it.arc()))
                arcs.add(it.arc());
        List obstacles = new ArrayList();
        Map owner = new HashMap();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            Rect r = g.getNodeBounds(it.node());
            obstacles.add(r);
            owner.put(r, it.node());
            if (considerNodeLabels)
                for (int i = 0; i < g.childNodesOf(it.node()).length; i++) {
                    Rect l = g.childNodesOf(it.node())[i].getLabelBounds();
                    obstacles.add(l);
                    owner.put(l, it.node());
                }
        }
        if (considerEdgeLabels)
            for (ArcIterator it = g.arcs(); it.hasCurrent(); it.next())
                if (!arcs.contains(it.arc()))
                    for (int i = 0; i < g.edgeArrayOf(it.arc()).length; i++)
                        obstacles.add(g.edgeArrayOf(it.arc())[i].getLabelBounds());
        List used = new ArrayList();
        Map paths = new HashMap();
        CapacityMap routed = g.newCapacityMap();
        routedArcs = arcs;
        for (int pass = 0; pass < (reroutingEnabled ? 2 : 1); pass++) {
            List again = pass == 0 ? arcs : rerouteList(g, paths, routed);
            for (int i = 0; i < again.size(); i++) {
                Arc a = (Arc) again.get(i);
                if (pass > 0) {
                    // the edge's own segments of the first pass, one each (a parallel edge's equal ones stay)
                    List own = segments((List) paths.get(a));
                    for (int k = 0; k < own.size(); k++)
                        used.remove(own.get(k));
                }
                List path = a.isLoop() || System.currentTimeMillis() > deadline ? null
                    : search(g, a, descriptorOf(g, a), obstacles, owner, used);
                routed.setBool(a, path != null);
                if (path == null)
                    path = straight(g, a);
                paths.put(a, path);
                used.addAll(segments(path));
            }
        }
        routedArcs = null;
        g.disposeCapacityMap(routed);
        spreadPorts(g, arcs, paths);
        for (int i = 0; i < arcs.size(); i++) {
            Arc a = (Arc) arcs.get(i);
            List path = (List) paths.get(a);
            NodeBox d = descriptorOf(g, a);
            if (d.getRoutingStyle() == NodeBox.OCTILINEAR)
                path = cutCorners(path, d.getPreferredPolylineSegmentLength(), obstacles, owner, a);
            else if (d.getRoutingStyle() == NodeBox.CURVED)
                path = roundCorners(path);
            g.setEdgePath(a, new RouteQuery(path));
        }
    }

    /**
     * The edges to route once more, found by {@link RerouteEdgeFinder} among the segments of the
     * first pass's routes and the routes of the edges this run keeps: a route that meets itself,
     * or one of two routes from one start or to one end whose segments touch; those that meet most
     * segments first.
     */
    private NodeList rerouteList(LayoutGraph g, Map paths, CapacityMap routed) {
        CapacityMap marked = g.newCapacityMap();
        CapacityMap weights = g.newCapacityMap();
        NodeList result = new NodeList();
        List wrappers = new ArrayList();
        for (ArcIterator it = g.arcs(); it.hasCurrent(); it.next()) {
            Arc a = it.arc();
            weights.set(a, new PackedScore(null));
            List path = (List) paths.get(a);
            List own = path != null ? segments(path) : new ArrayList();
            if (path == null)
                for (int k = 0; k < g.getEdgeRoute(a).getSegmentCount(); k++)
                    own.add(g.getEdgeRoute(a).getSegment(k));
            for (int k = 0; k < own.size(); k++)
                wrappers.add(new EdgeWrapper(a, (SweepInput) own.get(k)));
        }
        ListSorter.sort(wrappers, new RerouteEdgeFinder(this, routed, marked, result, weights));
        result.sort(new DescendingValueComparator(weights));
        g.disposeCapacityMap(marked);
        g.disposeCapacityMap(weights);
        return result;
    }

    /** Whether the two segments belong to one edge's route. */
    static boolean shareRoute(AbstractLabeling owner, EdgeWrapper first, EdgeWrapper second) {
        return EdgeWrapper.edgeOf(first) == EdgeWrapper.edgeOf(second);
    }

    /** The point the segment starts at. */
    static Distance getSource(SweepInput segment) {
        return segment.getStart();
    }

    /** The point the segment ends at. */
    static Distance getTarget(SweepInput segment) {
        return segment.getEnd();
    }

    /** Whether the router keeps the edge's route: it is not one of the edges the running layout routes. */
    static boolean isFixed(AbstractLabeling owner, Arc arc) {
        return owner.routedArcs == null || !owner.routedArcs.contains(arc);
    }

    private static List straight(LayoutGraph g, Arc a) {
        List path = new ArrayList();
        Rect s = g.getNodeBounds(a.getSource()), t = g.getNodeBounds(a.getTarget());
        Distance cs = s.getCenter(), ct = t.getCenter();
        path.add(border(s, cs, ct));
        path.add(border(t, ct, cs));
        return path;
    }

    /**
     * Where the line from the center inside the box towards the point leaves the box.
     */
    private static Distance border(Rect r, Distance center, Distance toward) {
        double dx = toward.x - center.x, dy = toward.y - center.y;
        if (dx == 0 && dy == 0)
            return center;
        double tx = dx == 0 ? Double.MAX_VALUE : r.width / 2 / Math.abs(dx);
        double ty = dy == 0 ? Double.MAX_VALUE : r.height / 2 / Math.abs(dy);
        double t = Math.min(Math.min(tx, ty), 1);
        return new Distance(center.x + dx * t, center.y + dy * t);
    }

    private static List segments(List path) {
        List result = new ArrayList();
        for (int k = 0; k + 1 < path.size(); k++)
            result.add(new SweepInput((Distance) path.get(k), (Distance) path.get(k + 1)));
        return result;
    }

    /**
     * The cheapest route on the lines, from the source center to the target center, cut back to
     * the node borders, through the descriptor's intermediate points in their order; null when
     * there is none.
     */
    private List search(LayoutGraph g, Arc a, NodeBox d, List obstacles, Map owner, List used) {
        app.layout2.Polyline via = d.getIntermediatePoints();
        List ends = new ArrayList();
        ends.add(a.getSource());
        for (int i = 0; via != null && i < via.size(); i++)
            ends.add(new Distance(via.getPoint(i).x, via.getPoint(i).y));
        ends.add(a.getTarget());
        List route = new ArrayList();
        for (int i = 0; i + 1 < ends.size(); i++) {
            Object from = ends.get(i), to = ends.get(i + 1);
            List piece = search(g, from instanceof Node ? (Node) from : null, rectOf(g, from),
                to instanceof Node ? (Node) to : null, rectOf(g, to), d, obstacles, owner, used);
            if (piece == null)
                return null;
            route.addAll(route.isEmpty() ? piece : piece.subList(1, piece.size()));
        }
        return ends.size() > 2 ? withoutStraightPoints(route) : route;
    }

    private static Rect rectOf(LayoutGraph g, Object end) {
        if (end instanceof Node)
            return g.getNodeBounds((Node) end);
        return new Rect(((Distance) end).x, ((Distance) end).y, 0, 0);
    }

    /**
     * The cheapest route on the lines from the center of one box to the center of the other (a
     * point is a box without size), cut back to the borders; null when there is none.
     */
    private List search(LayoutGraph g, Node source, Rect sRect, Node target, Rect tRect, NodeBox d, List obstacles,
            Map owner, List used) {
        double dist = Math.max(minimalNodeToEdgeDistance, d.getMinimalNodeCornerDistance());
        TreeSet xs = new TreeSet(), ys = new TreeSet();
        xs.add(Double.valueOf(sRect.getCenterX()));
        xs.add(Double.valueOf(tRect.getCenterX()));
        ys.add(Double.valueOf(sRect.getCenterY()));
        ys.add(Double.valueOf(tRect.getCenterY()));
        for (int i = 0; i < obstacles.size(); i++) {
            Rect r = (Rect) obstacles.get(i);
            xs.add(Double.valueOf(r.x - dist));
            xs.add(Double.valueOf(r.x + r.width + dist));
            ys.add(Double.valueOf(r.y - dist));
            ys.add(Double.valueOf(r.y + r.height + dist));
            if (owner.get(r) != null && g.getNodeBounds((Node) owner.get(r)).equals(r)) {
                for (int k = -1; k <= 1; k++) {
                    xs.add(Double.valueOf(r.getCenterX() + k * d.getMinimalEdgeToEdgeDistance() * 2));
                    ys.add(Double.valueOf(r.getCenterY() + k * d.getMinimalEdgeToEdgeDistance() * 2));
                }
            }
        }
        if (grid != null && grid.getSpacing() > 0) {
            Rect all = new Rect(((Double) xs.first()).doubleValue(), ((Double) ys.first()).doubleValue(),
                ((Double) xs.last()).doubleValue() - ((Double) xs.first()).doubleValue(),
                ((Double) ys.last()).doubleValue() - ((Double) ys.first()).doubleValue());
            double step = Math.max(grid.getSpacing(), Math.max(all.width, all.height) / 200);
            for (double x = grid.getOriginX() + Math.ceil((all.x - grid.getOriginX()) / step) * step; x <= all.x + all.width; x += step)
                xs.add(Double.valueOf(x));
            for (double y = grid.getOriginY() + Math.ceil((all.y - grid.getOriginY()) / step) * step; y <= all.y + all.height; y += step)
                ys.add(Double.valueOf(y));
        }
        // no bend closer to a node than the descriptor's first (last) segment length, where that is
        // longer than the distance the lines keep from the nodes
        if (source != null && d.getMinimalFirstSegmentLength() > dist)
            keepAway(xs, ys, sRect, d.getMinimalFirstSegmentLength());
        if (target != null && d.getMinimalLastSegmentLength() > dist)
            keepAway(xs, ys, tRect, d.getMinimalLastSegmentLength());
        xs.add(Double.valueOf(sRect.getCenterX()));
        xs.add(Double.valueOf(tRect.getCenterX()));
        ys.add(Double.valueOf(sRect.getCenterY()));
        ys.add(Double.valueOf(tRect.getCenterY()));
        double[] x = toArray(xs), y = toArray(ys);
        int sx = Arrays.binarySearch(x, sRect.getCenterX()), sy = Arrays.binarySearch(y, sRect.getCenterY());
        int tx = Arrays.binarySearch(x, tRect.getCenterX()), ty = Arrays.binarySearch(y, tRect.getCenterY());
        // obstacles other than the two end nodes, grown by the distance
        List blocked = new ArrayList();
        for (int i = 0; i < obstacles.size(); i++) {
            Rect r = (Rect) obstacles.get(i);
            Object o = owner.get(r);
            if (o == source || o == target)
                continue;
            blocked.add(new Rect(r.x - dist + 1e-6, r.y - dist + 1e-6, r.width + 2 * dist - 2e-6, r.height + 2 * dist - 2e-6));
        }
        byte monotonic = d.getMonotonicRestriction();
        double bendCost = PENALTY_UNIT * d.getPenaltySettings().getBendPenalty();
        double crossingCost = PENALTY_UNIT * d.getPenaltySettings().getEdgeCrossingPenalty();
        int stepX = Double.compare(tRect.getCenterX(), sRect.getCenterX()), stepY = Double.compare(tRect.getCenterY(), sRect.getCenterY());
        int w = x.length, h = y.length;
        double[] cost = new double[w * h * 4];
        int[] from = new int[w * h * 4];
        Arrays.fill(cost, Double.MAX_VALUE);
        PriorityQueue open = new PriorityQueue(11, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                return Double.compare(((double[]) o1)[0], ((double[]) o2)[0]);
            }
        });
        for (int dir = 0; dir < 4; dir++) {
            int state = (sx * h + sy) * 4 + dir;
            cost[state] = 0;
            from[state] = -1;
            open.add(new double[] {heuristic(x[sx], y[sy], x[tx], y[ty]), state});
        }
        int[] dx = {1, -1, 0, 0}, dy = {0, 0, 1, -1};
        int goal = -1;
        while (!open.isEmpty()) {
            double[] top = (double[]) open.poll();
            int state = (int) top[1];
            int cell = state / 4, dir = state % 4, i = cell / h, j = cell % h;
            if (top[0] > cost[state] + heuristic(x[i], y[j], x[tx], y[ty]) + 1e-9)
                continue;
            if (i == tx && j == ty) {
                goal = state;
                break;
            }
            for (int nd = 0; nd < 4; nd++) {
                if ((monotonic == NodeBox.MONOTONIC_HORIZONTAL || monotonic == NodeBox.MONOTONIC_BOTH) && dx[nd] != 0 && dx[nd] == -stepX)
                    continue;
                if ((monotonic == NodeBox.MONOTONIC_VERTICAL || monotonic == NodeBox.MONOTONIC_BOTH) && dy[nd] != 0 && dy[nd] == -stepY)
                    continue;
                int ni = i + dx[nd], nj = j + dy[nd];
                if (ni < 0 || nj < 0 || ni >= w || nj >= h)
                    continue;
                SweepInput step = new SweepInput(new Distance(x[i], y[j]), new Distance(x[ni], y[nj]));
                if (isBlocked(step, blocked))
                    continue;
                double c = cost[state] + step.length() * (1 + SHARED_COST * sharedShare(step, used, d.getMinimalEdgeToEdgeDistance()))
                    + (nd != dir && from[state] != -1 ? bendCost : 0) + crossingCost * crossings(step, used);
                int ns = (ni * h + nj) * 4 + nd;
                if (c < cost[ns] - 1e-9) {
                    cost[ns] = c;
                    from[ns] = state;
                    open.add(new double[] {c + heuristic(x[ni], y[nj], x[tx], y[ty]), ns});
                }
            }
        }
        if (goal < 0)
            return null;
        List points = new ArrayList();
        for (int s = goal; s >= 0; s = from[s]) {
            int cell = s / 4;
            Distance p = new Distance(x[cell / h], y[cell % h]);
            if (points.isEmpty() || !points.get(0).equals(p))
                points.add(0, p);
        }
        return clip(points, sRect, tRect);
    }

    /**
     * Moves the lines that run outside the box closer than the length to its sides out to that length.
     */
    private static void keepAway(TreeSet xs, TreeSet ys, Rect r, double length) {
        keepAway(xs, r.x, r.x + r.width, length);
        keepAway(ys, r.y, r.y + r.height, length);
    }

    private static void keepAway(TreeSet lines, double low, double high, double length) {
        lines.subSet(Double.valueOf(low - length), false, Double.valueOf(low), false).clear();
        lines.subSet(Double.valueOf(high), false, Double.valueOf(high + length), false).clear();
        lines.add(Double.valueOf(low - length));
        lines.add(Double.valueOf(high + length));
    }

    private static double heuristic(double x1, double y1, double x2, double y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    private static double[] toArray(TreeSet values) {
        double[] a = new double[values.size()];
        int k = 0;
        for (java.util.Iterator it = values.iterator(); it.hasNext(); )
            a[k++] = ((Double) it.next()).doubleValue();
        return a;
    }

    private static boolean isBlocked(SweepInput step, List blocked) {
        for (int i = 0; i < blocked.size(); i++)
            if (DoubleRect.intersects((Rect) blocked.get(i), step, 0))
                return true;
        return false;
    }

    /**
     * The share of the step that runs along, or closer than the distance to, a segment found before.
     */
    private static double sharedShare(SweepInput step, List used, double distance) {
        double len = step.length(), shared = 0;
        if (len == 0)
            return 0;
        boolean horizontal = isHorizontal(step);
        for (int i = 0; i < used.size(); i++) {
            SweepInput u = (SweepInput) used.get(i);
            if (horizontal && isHorizontal(u) && Math.abs(u.getStart().y - step.getStart().y) < distance) {
                shared += overlap(step.getStart().x, step.getEnd().x, u.getStart().x, u.getEnd().x);
            } else if (!horizontal && isVertical(u) && Math.abs(u.getStart().x - step.getStart().x) < distance) {
                shared += overlap(step.getStart().y, step.getEnd().y, u.getStart().y, u.getEnd().y);
            }
        }
        return Math.min(shared / len, 3);
    }

    /**
     * How many segments found before the step crosses at right angles: inside the segment, and
     * from the step's start up to (not including) its end, so a route crossing at a point of the
     * lines counts once.
     */
    private static int crossings(SweepInput step, List used) {
        int count = 0;
        boolean horizontal = isHorizontal(step);
        for (int i = 0; i < used.size(); i++) {
            SweepInput u = (SweepInput) used.get(i);
            if (horizontal ? !isVertical(u) || isHorizontal(u) : !isHorizontal(u) || isVertical(u))
                continue;
            double along = horizontal ? u.getStart().x : u.getStart().y;
            double across = horizontal ? step.getStart().y : step.getStart().x;
            double start = horizontal ? step.getStart().x : step.getStart().y;
            double end = horizontal ? step.getEnd().x : step.getEnd().y;
            if ((Math.abs(along - start) < 1e-9 || between(along, start, end))
                && between(across, horizontal ? u.getStart().y : u.getStart().x, horizontal ? u.getEnd().y : u.getEnd().x))
                count++;
        }
        return count;
    }

    private static boolean between(double value, double a, double b) {
        return value > Math.min(a, b) + 1e-9 && value < Math.max(a, b) - 1e-9;
    }

    private static double overlap(double a1, double a2, double b1, double b2) {
        return Math.max(0, Math.min(Math.max(a1, a2), Math.max(b1, b2)) - Math.max(Math.min(a1, a2), Math.min(b1, b2)));
    }

    /**
     * The route from where it leaves the source box to where it enters the target box, without
     * its straight-through points.
     */
    private static List clip(List points, Rect source, Rect target) {
        int first = 0;
        while (first + 1 < points.size() && source.contains((Distance) points.get(first + 1)))
            first++;
        int last = points.size() - 1;
        while (last - 1 > first && target.contains((Distance) points.get(last - 1)))
            last--;
        List result = new ArrayList();
        Distance a = (Distance) points.get(first), b = (Distance) points.get(first + 1);
        result.add(exit(source, a, b));
        for (int k = first + 1; k < last; k++)
            result.add(points.get(k));
        Distance c = (Distance) points.get(last), e = (Distance) points.get(last - 1);
        result.add(exit(target, c, e));
        return withoutStraightPoints(result);
    }

    /**
     * Where the axis-parallel segment from a inside the box to b outside it crosses the border.
     */
    private static Distance exit(Rect r, Distance a, Distance b) {
        if (Math.abs(a.x - b.x) < 1e-9)
            return new Distance(a.x, b.y > a.y ? r.y + r.height : r.y);
        return new Distance(b.x > a.x ? r.x + r.width : r.x, a.y);
    }

    private static List withoutStraightPoints(List points) {
        List result = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            Distance p = (Distance) points.get(i);
            if (i > 0 && p.equals(result.get(result.size() - 1)))
                continue;
            if (i > 0 && i + 1 < points.size()) {
                Distance a = (Distance) result.get(result.size() - 1), b = (Distance) points.get(i + 1);
                if (Math.abs((p.x - a.x) * (b.y - a.y) - (p.y - a.y) * (b.x - a.x)) < 1e-9)
                    continue;
            }
            result.add(p);
        }
        return result;
    }

    /**
     * Where several routes leave (or enter) one side of a node along one line, their first (last)
     * segments move apart, the edge-to-edge distance between them, if the side is long enough.
     */
    private void spreadPorts(LayoutGraph g, List arcs, Map paths) {
        endArcs.clear();
        Map bySide = new HashMap();
        for (int i = 0; i < arcs.size(); i++) {
            Arc a = (Arc) arcs.get(i);
            List path = (List) paths.get(a);
            addEnd(bySide, a.getSource(), a, path, 0, 1);
            addEnd(bySide, a.getTarget(), a, path, path.size() - 1, path.size() - 2);
        }
        for (java.util.Iterator it = bySide.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            List ends = (List) e.getValue();
            if (ends.size() < 2)
                continue;
            Object[] key = ((List) e.getKey()).toArray();
            Node n = (Node) key[0];
            boolean vertical = ((Boolean) key[1]).booleanValue();
            Rect r = g.getNodeBounds(n);
            double room = vertical ? r.width : r.height;
            final int along = vertical ? 0 : 1;
            Collections.sort(ends, new java.util.Comparator() {
                public int compare(Object o1, Object o2) {
                    return Double.compare(((double[]) o1)[3 + along], ((double[]) o2)[3 + along]);
                }
            });
            double step = Math.min(descriptorOf(g, arcOfEnd(ends, 0)).getMinimalEdgeToEdgeDistance() * 2,
                room / (ends.size() + 2));
            double center = vertical ? r.getCenterX() : r.getCenterY();
            // a straight route stays on the center line, the others take the places beside it
            List bent = new ArrayList();
            boolean straight = false;
            for (int k = 0; k < ends.size(); k++)
                if (((List) paths.get(arcOfEnd(ends, k))).size() > 2)
                    bent.add(ends.get(k));
                else
                    straight = true;
            for (int k = 0; k < bent.size(); k++) {
                double[] end = (double[]) bent.get(k);
                Arc a = (Arc) endArcs.get((int) end[0]);
                List path = (List) paths.get(a);
                int p = (int) end[1], q = (int) end[2];
                double slot = k - (bent.size() - 1) / 2.0;
                if (straight && slot >= 0)
                    slot += bent.size() % 2 == 1 ? 1 : 0.5;
                else if (straight)
                    slot -= bent.size() % 2 == 1 ? 0 : 0.5;
                double shift = center + slot * step;
                Distance pp = (Distance) path.get(p), pq = (Distance) path.get(q);
                if (vertical) {
                    path.set(p, new Distance(shift, pp.y));
                    path.set(q, new Distance(shift, pq.y));
                } else {
                    path.set(p, new Distance(pp.x, shift));
                    path.set(q, new Distance(pq.x, shift));
                }
            }
        }
    }

    private final List endArcs = new ArrayList();

    private Arc arcOfEnd(List ends, int k) {
        return (Arc) endArcs.get((int) ((double[]) ends.get(k))[0]);
    }

    /**
     * Files the end of the path (point p on the node's border, q the next point) under the node and
     * the line its end segment runs along.
     */
    private void addEnd(Map bySide, Node n, Arc a, List path, int p, int q) {
        Distance pp = (Distance) path.get(p), pq = (Distance) path.get(q);
        boolean vertical = Math.abs(pp.x - pq.x) < 1e-9;
        List key = Arrays.asList(new Object[] {n, Boolean.valueOf(vertical), Double.valueOf(vertical ? pp.x : pp.y),
            Boolean.valueOf(vertical ? pq.y > pp.y : pq.x > pp.x)});
        List ends = (List) bySide.get(key);
        if (ends == null) {
            ends = new ArrayList();
            bySide.put(key, ends);
        }
        endArcs.add(a);
        Distance far = (Distance) path.get(p == 0 ? Math.min(2, path.size() - 1) : Math.max(path.size() - 3, 0));
        ends.add(new double[] {endArcs.size() - 1, p, q, far.x, far.y});
    }

    /**
     * Cuts each corner by a diagonal piece of the given length, shorter where a segment is short
     * or the diagonal would run into a node.
     */
    private static List cutCorners(List path, double length, List obstacles, Map owner, Arc a) {
        List result = new ArrayList();
        result.add(path.get(0));
        for (int k = 1; k + 1 < path.size(); k++) {
            Distance p = (Distance) path.get(k), before = (Distance) path.get(k - 1), after = (Distance) path.get(k + 1);
            double l1 = p.distanceTo(before), l2 = p.distanceTo(after);
            double c = Math.min(length / Math.sqrt(2), Math.min(l1, l2) / 2);
            Distance p1 = new Distance(p.x + (before.x - p.x) / l1 * c, p.y + (before.y - p.y) / l1 * c);
            Distance p2 = new Distance(p.x + (after.x - p.x) / l2 * c, p.y + (after.y - p.y) / l2 * c);
            boolean free = c > 1e-6;
            for (int i = 0; free && i < obstacles.size(); i++) {
                Object o = owner.get(obstacles.get(i));
                if (o != a.getSource() && o != a.getTarget() && DoubleRect.intersects((Rect) obstacles.get(i), new SweepInput(p1, p2), 0))
                    free = false;
            }
            if (free) {
                // where the cuts of two corners meet in the middle of a short segment, they share the point
                if (((Distance) result.get(result.size() - 1)).distanceTo(p1) > 1e-9)
                    result.add(p1);
                result.add(p2);
            } else
                result.add(p);
        }
        result.add(path.get(path.size() - 1));
        return result;
    }

    /**
     * Rounds each corner by points on the curve that runs from the middle of the segment before it
     * to the middle of the segment after it.
     */
    private static List roundCorners(List path) {
        List result = new ArrayList();
        result.add(path.get(0));
        for (int k = 1; k + 1 < path.size(); k++) {
            Distance p = (Distance) path.get(k), before = (Distance) path.get(k - 1), after = (Distance) path.get(k + 1);
            Distance m1 = Distance.midpoint(before, p), m2 = Distance.midpoint(p, after);
            for (int i = 0; i <= 4; i++) {
                double t = i / 4.0;
                double x = (1 - t) * (1 - t) * m1.x + 2 * t * (1 - t) * p.x + t * t * m2.x;
                double y = (1 - t) * (1 - t) * m1.y + 2 * t * (1 - t) * p.y + t * t * m2.y;
                // the curve of a corner starts where the one before ended (the middle of their segment)
                if (i > 0 || !result.get(result.size() - 1).equals(m1))
                    result.add(new Distance(x, y));
            }
        }
        result.add(path.get(path.size() - 1));
        return result;
    }
}
