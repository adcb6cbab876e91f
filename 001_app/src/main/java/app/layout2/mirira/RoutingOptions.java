package app.layout2.mirira;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AbstractFilter;
import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.route.AbstractLabeling;
import app.graph.route.NodeBox;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.chart.ChartLayoutConfig;
import app.partition.EdgeCounter;

/**
 * The clear-area layout: the nodes marked under {@link #SELECTED_MARK_KEY} keep their places, and
 * the other nodes are moved out of the area they take up (their bounds, the spacing around it).
 * Nodes move in components (strategy 0, local: each node alone; otherwise by the component
 * strategy: each node, the connected parts, the edge-betweenness clusters, or the values under
 * {@link #LABEL_GROUP_KEY}): a component that meets the area, or a component moved before, is
 * pushed the shortest way out along the directions the orientation allows (none: any; 0 down, 1
 * right, 2 up, 3 left; 5 the way most arcs point), and then counts as taken itself. The global
 * strategy (4) first opens the area across the whole drawing: everything beyond the area's middle
 * moves off by one amount a side. Moves are multiples of the grid spacing when it is set. Arcs
 * inside a moved component move with it; the others at a moved node are routed again: orthogonal
 * (0), octilinear (4), straight (1), organic (3: around the other nodes, half the spacing away,
 * by the organic edge router) or automatic (2: orthogonal where the arc was, else straight);
 * without fixed ports their ends go back to the node centres.
 */
public class RoutingOptions implements CoreLayouter {
    /** Node marks: true for the nodes whose area is cleared. */
    public static final Object SELECTED_MARK_KEY = "app.layout2.mirira.RoutingOptions.SELECTED_MARK_KEY";
    /** Node values: nodes of one value move together (component strategy 3). */
    public static final Object LABEL_GROUP_KEY = "app.layout2.mirira.RoutingOptions.LABEL_GROUP_KEY";

    private double spacing = 10;
    private double gridSpacing;
    private boolean considerNodeLabels;
    private boolean considerEdgeLabels;
    private boolean fixPorts;
    private long maximalDuration = Long.MAX_VALUE;
    private byte orientation = -1;
    private byte strategy = 2;
    private byte routingStrategy = 2;
    private byte componentStrategy = 0;

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public double getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    /** Kept for the options; the layout graph holds no labels to clear. */
    public boolean getConsiderNodeLabels() {
        return considerNodeLabels;
    }

    public void setConsiderNodeLabels(boolean considerNodeLabels) {
        this.considerNodeLabels = considerNodeLabels;
    }

    public boolean getConsiderEdgeLabels() {
        return considerEdgeLabels;
    }

    public void setConsiderEdgeLabels(boolean considerEdgeLabels) {
        this.considerEdgeLabels = considerEdgeLabels;
    }

    public boolean getFixPorts() {
        return fixPorts;
    }

    public void setFixPorts(boolean fixPorts) {
        this.fixPorts = fixPorts;
    }

    /** Milliseconds after which no more components are moved; 0 for no limit. */
    public void setMaximalDuration(long maximalDuration) {
        this.maximalDuration = maximalDuration > 0 ? maximalDuration : Long.MAX_VALUE;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void setStrategy(byte strategy) {
        this.strategy = strategy;
    }

    public void setRoutingStrategy(byte routingStrategy) {
        this.routingStrategy = routingStrategy;
    }

    public void setComponentStrategy(byte componentStrategy) {
        this.componentStrategy = componentStrategy;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        long deadline = maximalDuration == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + maximalDuration;
        Attributes marks = graph.getAttribute(SELECTED_MARK_KEY);
        Node[] nodes = graph.getNodeArray();
        Rect area = null;
        for (int i = 0; i < nodes.length; i++)
            if (marks != null && marks.getBool(nodes[i]))
                area = area == null ? graph.getNodeBounds(nodes[i]) : Rect.union(area, graph.getNodeBounds(nodes[i]));
        if (area == null)
            return;
        area = new Rect(area.x - spacing, area.y - spacing, area.width + 2 * spacing, area.height + 2 * spacing);

        List components = components(graph, nodes, marks);
        int n = components.size();
        Rect[] bounds = new Rect[n];
        for (int c = 0; c < n; c++)
            bounds[c] = boundsOf(graph, (List) components.get(c));
        double[] dx = new double[n];
        double[] dy = new double[n];
        int[] directions = directions(graph);

        if (strategy == 4)
            openGlobally(area, bounds, dx, dy, directions);

        // the cascade: what meets a taken box is pushed out, then taken itself
        List taken = new ArrayList();
        taken.add(area);
        boolean[] placed = new boolean[n];
        boolean moved = true;
        while (moved && System.currentTimeMillis() < deadline) {
            moved = false;
            for (int c = 0; c < n; c++) {
                if (placed[c] || !meets(shifted(bounds[c], dx[c], dy[c]), taken))
                    continue;
                double[] push = push(shifted(bounds[c], dx[c], dy[c]), taken, directions);
                dx[c] += push[0];
                dy[c] += push[1];
                placed[c] = true;
                moved = true;
                Rect box = shifted(bounds[c], dx[c], dy[c]);
                taken.add(new Rect(box.x - spacing, box.y - spacing, box.width + 2 * spacing, box.height + 2 * spacing));
            }
        }

        IntMap shift = IntMaps.newMap();
        for (int c = 0; c < n; c++) {
            List members = (List) components.get(c);
            for (int i = 0; i < members.size(); i++) {
                Node v = (Node) members.get(i);
                if (dx[c] != 0 || dy[c] != 0) {
                    graph.moveNode(v, dx[c], dy[c]);
                    shift.set(v, new Distance(dx[c], dy[c]));
                }
            }
        }
        reroute(graph, shift);
    }

    /** The unmarked nodes in the groups that move together. */
    private List components(LayoutGraph graph, Node[] nodes, final Attributes marks) {
        Map groups = new HashMap();
        List result = new ArrayList();
        Attributes labels = graph.getAttribute(LABEL_GROUP_KEY);
        IntMap group = null;
        if (strategy != 0 && (componentStrategy == 1 || componentStrategy == 2)) {
            group = graph.newIntMap();
            if (componentStrategy == 1)
                EdgeCounter.count(graph, group, new AbstractFilter() {
                    public boolean getBool(Object node) {
                        return !marks.getBool(node);
                    }
                }, 1, nodes.length, false);
            else
                EdgeCounter.count(graph, group, false, 1, nodes.length, null);
        }
        for (int i = 0; i < nodes.length; i++) {
            Node v = nodes[i];
            if (marks.getBool(v))
                continue;
            Object key = null;
            if (group != null)
                key = Integer.valueOf(group.getInt(v));
            else if (strategy != 0 && componentStrategy == 3 && labels != null)
                key = labels.get(v);
            List members = key == null ? null : (List) groups.get(key);
            if (members == null) {
                members = new ArrayList();
                result.add(members);
                if (key != null)
                    groups.put(key, members);
            }
            members.add(v);
        }
        return result;
    }

    private static Rect boundsOf(LayoutGraph graph, List members) {
        Rect r = graph.getNodeBounds((Node) members.get(0));
        for (int i = 1; i < members.size(); i++)
            r = Rect.union(r, graph.getNodeBounds((Node) members.get(i)));
        return r;
    }

    private static Rect shifted(Rect r, double dx, double dy) {
        return new Rect(r.x + dx, r.y + dy, r.width, r.height);
    }

    private static boolean meets(Rect r, List taken) {
        for (int i = 0; i < taken.size(); i++)
            if (overlap(r, (Rect) taken.get(i)))
                return true;
        return false;
    }

    private static boolean overlap(Rect a, Rect b) {
        return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    /**
     * The shortest move out of the taken boxes along one allowed direction: pushed on in that
     * direction past each taken box it still meets (0 down, 1 right, 2 up, 3 left).
     */
    private double[] push(Rect r, List taken, int[] directions) {
        double[] best = null;
        for (int k = 0; k < directions.length; k++) {
            int d = directions[k];
            double amount = 0;
            for (int guard = 0; guard <= taken.size(); guard++) {
                Rect moved = shifted(r, d == 1 ? amount : d == 3 ? -amount : 0, d == 0 ? amount : d == 2 ? -amount : 0);
                Rect hit = null;
                for (int i = 0; i < taken.size() && hit == null; i++)
                    if (overlap(moved, (Rect) taken.get(i)))
                        hit = (Rect) taken.get(i);
                if (hit == null)
                    break;
                double need = d == 0 ? hit.y + hit.height - moved.y : d == 1 ? hit.x + hit.width - moved.x
                    : d == 2 ? moved.y + moved.height - hit.y : moved.x + moved.width - hit.x;
                amount = snap(amount + need);
            }
            if (best == null || amount < Math.abs(best[0]) + Math.abs(best[1]))
                best = new double[] {d == 1 ? amount : d == 3 ? -amount : 0, d == 0 ? amount : d == 2 ? -amount : 0};
        }
        return best;
    }

    /** Rounded up to the grid spacing, if any. */
    private double snap(double amount) {
        return gridSpacing > 0 ? Math.ceil(amount / gridSpacing - 1e-9) * gridSpacing : amount;
    }

    /**
     * Opens the area across the drawing: along the axis it is narrower in (or the orientation's),
     * each component beyond the area's middle moves off by the largest amount any of them on that
     * side needs to leave the area.
     */
    private void openGlobally(Rect area, Rect[] bounds, double[] dx, double[] dy, int[] directions) {
        boolean horizontal = directions.length == 1 ? directions[0] % 2 == 1 : area.width <= area.height;
        double middle = horizontal ? area.x + area.width / 2 : area.y + area.height / 2;
        double low = 0;
        double high = 0;
        for (int c = 0; c < bounds.length; c++) {
            Rect b = bounds[c];
            if (!overlap(b, area))
                continue;
            double centre = horizontal ? b.x + b.width / 2 : b.y + b.height / 2;
            if (centre >= middle)
                high = Math.max(high, horizontal ? area.x + area.width - b.x : area.y + area.height - b.y);
            else
                low = Math.max(low, horizontal ? b.x + b.width - area.x : b.y + b.height - area.y);
        }
        boolean towardsHigh = allows(directions, horizontal ? 1 : 0);
        boolean towardsLow = allows(directions, horizontal ? 3 : 2);
        for (int c = 0; c < bounds.length; c++) {
            Rect b = bounds[c];
            double centre = horizontal ? b.x + b.width / 2 : b.y + b.height / 2;
            double move = centre >= middle ? (towardsHigh ? snap(high) : 0) : (towardsLow ? -snap(low) : 0);
            if (horizontal)
                dx[c] = move;
            else
                dy[c] = move;
        }
    }

    private static boolean allows(int[] directions, int d) {
        for (int i = 0; i < directions.length; i++)
            if (directions[i] == d)
                return true;
        return false;
    }

    /** The directions the orientation allows: 0 down, 1 right, 2 up, 3 left. */
    private int[] directions(LayoutGraph graph) {
        if (orientation >= 0 && orientation <= 3)
            return new int[] {orientation};
        if (orientation == 5) {
            double sx = 0;
            double sy = 0;
            Arc[] arcs = graph.getArcArray();
            for (int i = 0; i < arcs.length; i++) {
                sx += graph.getCenterX(arcs[i].getTarget()) - graph.getCenterX(arcs[i].getSource());
                sy += graph.getCenterY(arcs[i].getTarget()) - graph.getCenterY(arcs[i].getSource());
            }
            if (sx != 0 || sy != 0)
                return new int[] {Math.abs(sy) >= Math.abs(sx) ? (sy > 0 ? 0 : 2) : (sx > 0 ? 1 : 3)};
        }
        return new int[] {0, 1, 2, 3};
    }

    /**
     * Arcs whose ends moved by one amount move their bends with them; the other arcs at a moved
     * node are routed again in the routing strategy's style.
     */
    private void reroute(LayoutGraph graph, IntMap shift) {
        Arc[] arcs = graph.getArcArray();
        IntMap again = IntMaps.newMap();
        List orthogonal = new ArrayList();
        List octilinear = new ArrayList();
        List organic = new ArrayList();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            Distance s = (Distance) shift.get(a.getSource());
            Distance t = (Distance) shift.get(a.getTarget());
            if (s == null && t == null)
                continue;
            RouteQuery bends = graph.getEdgePath(a);
            if (s != null && t != null && s.x == t.x && s.y == t.y) {
                EdgeList moved = new EdgeList();
                for (int k = 0; k < bends.length(); k++)
                    moved.add(new Distance(bends.getPoint(k).x + s.x, bends.getPoint(k).y + s.y));
                graph.setEdgeRoute(a, moved);
                continue;
            }
            boolean wasOrthogonal = bends.length() > 0 && isOrthogonal(graph, a, bends);
            if (!fixPorts)
                graph.setEdgeEnds(a, graph.getCenter(a.getSource()), graph.getCenter(a.getTarget()));
            graph.setEdgeRoute(a, new EdgeList());
            if (routingStrategy == 0 || (routingStrategy == 2 && wasOrthogonal))
                orthogonal.add(a);
            else if (routingStrategy == 4)
                octilinear.add(a);
            else if (routingStrategy == 3)
                organic.add(a);
        }
        route(graph, orthogonal, NodeBox.ORTHOGONAL, again);
        route(graph, octilinear, NodeBox.OCTILINEAR, again);
        if (!organic.isEmpty()) {
            for (int i = 0; i < arcs.length; i++)
                again.setBool(arcs[i], organic.contains(arcs[i]));
            ChartLayoutConfig router = new ChartLayoutConfig();
            router.setRouteAllEdges(true);
            router.setMinimalDistance(Math.max(spacing / 2, 1));
            graph.setAttribute(ChartLayoutConfig.SELECTED_EDGES_KEY, again);
            try {
                router.doLayout(graph);
            } finally {
                graph.remove(ChartLayoutConfig.SELECTED_EDGES_KEY);
            }
        }
    }

    private static boolean isOrthogonal(LayoutGraph graph, Arc a, RouteQuery bends) {
        Distance previous = graph.getSourcePointAbs(a);
        for (int k = 0; k <= bends.length(); k++) {
            Distance next = k < bends.length() ? bends.getPoint(k) : graph.getTargetPointAbs(a);
            if (Math.abs(previous.x - next.x) > 1e-6 && Math.abs(previous.y - next.y) > 1e-6)
                return false;
            previous = next;
        }
        return true;
    }

    private void route(LayoutGraph graph, List arcs, byte style, IntMap marks) {
        if (arcs.isEmpty())
            return;
        Object key = "app.layout2.mirira.RoutingOptions.REROUTE";
        for (int i = 0; i < graph.getArcArray().length; i++)
            marks.setBool(graph.getArcArray()[i], arcs.contains(graph.getArcArray()[i]));
        AbstractLabeling router = new AbstractLabeling();
        router.setScope(AbstractLabeling.SCOPE_SELECTED_EDGES);
        router.registerKey(key);
        router.getDefaultEdgeDescriptor().setRoutingStyle(style);
        router.setMinimalNodeToEdgeDistance(Math.max(spacing / 2, 1));
        graph.setAttribute(key, marks);
        try {
            router.doLayout(graph);
        } finally {
            graph.remove(key);
        }
    }
}
