package layout.balanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.RouteBuilder;
import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import layout.ports.placement.EdgeDirection;
import layout.ports.placement.NodeEdgeInfoProvider;

/**
 * The layered layouter with families: a {@link HierarchicLayerer} that keeps each block of nodes
 * named by the graph attribute {@link #FAMILY_BALANCE} (node to its block key, null for a node of
 * its own) side by side in one layer, as one wide node, with the arcs inside a block drawn as
 * straight lines between neighbours.
 * <p>
 * Two modes, chosen with {@link #set(byte)}: 1 lays the graph out from scratch; 0 keeps the
 * sketch, the layers taken from the nodes' current y and the order in a layer from the current x
 * (by the sequencer set, or, inside a block, always), the coordinates computed anew. A strong port
 * constraint (graph attributes of {@link PortConstraint}) keeps the arc end at the point it has.
 * <p>
 * The keys are the graph attributes the layered layouters of this package read.
 */
public class Flags implements CoreLayouter {
    /** node to the key of its family block: the members of a block share one layer */
    public static final Object FAMILY_BALANCE = "layout.balanced.Flags.FAMILY_BALANCE";
    /** node to the key of its layer group */
    public static final Object GROUP_KEY = "layout.balanced.Flags.GROUP_KEY";
    /** graph data: the port slots at the arcs' sources */
    public static final Object START_KEY = "layout.balanced.Flags.START_KEY";
    /** graph data: the port slots at the arcs' targets */
    public static final Object END_KEY = "layout.balanced.Flags.END_KEY";
    /** arc to the key of the group of arcs it is routed with */
    public static final Object EDGE_GROUP_KEY = "layout.balanced.Flags.EDGE_GROUP_KEY";
    /** arc to its kind */
    public static final Object EDGE_KIND_KEY = "layout.balanced.Flags.EDGE_KIND_KEY";

    /** the mode that lays out from scratch */
    public static final byte FROM_SCRATCH = 1;
    /** the mode that keeps the layers and the order of the sketch */
    public static final byte FROM_SKETCH = 0;

    private final HierarchicLayerer layouter;
    private final Layerer defaultLayerer;
    private byte mode = FROM_SCRATCH;
    private double memberDistance = 20;
    private double maxSize;
    private double width;
    private Comparator memberOrder;

    public Flags() {
        this(new HierarchicLayerer());
    }

    public Flags(HierarchicLayerer layouter) {
        this.layouter = layouter;
        this.defaultLayerer = layouter.getLayerer();
    }

    /**
     * The mode: {@link #FROM_SCRATCH} (1) or {@link #FROM_SKETCH} (0).
     */
    public void set(byte mode) {
        if (mode != FROM_SCRATCH && mode != FROM_SKETCH)
            throw new IllegalArgumentException("Unknown mode: " + mode);
        this.mode = mode;
    }

    public byte get() {
        return mode;
    }

    public HierarchicLayerer getLayouter() {
        return layouter;
    }

    /**
     * The sequencer of the layered layouter (null for its own).
     */
    public void setSequencer(Assigner sequencer) {
        layouter.setSequencer(sequencer);
    }

    /**
     * The horizontal distance between neighbours in a family block.
     */
    public double getMemberDistance() {
        return memberDistance;
    }

    public void setMemberDistance(double memberDistance) {
        this.memberDistance = memberDistance;
    }

    /**
     * The size handed to the layouter from outside (mirira's NodeSizeApplier: a box's larger side
     * and its width); held for the caller, the layout itself does not read them.
     */
    public void setMaxSize(double maxSize) {
        this.maxSize = maxSize;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * The order in which the walk through a family block prefers its members (among those with
     * equally few arcs in the block); null for the order of the graph.
     */
    public void setMemberOrder(Comparator memberOrder) {
        this.memberOrder = memberOrder;
    }

    public Comparator getMemberOrder() {
        return memberOrder;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        if (graph.isEmpty())
            return;
        // the strong port constraints: their arc ends as they are now
        Map fixedSource = new HashMap(), fixedTarget = new HashMap();
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
            Arc a = it.arc();
            PortConstraint s = PortConstraint.getSourceConstraint(graph, a);
            PortConstraint t = PortConstraint.getTargetConstraint(graph, a);
            if (s != null && s.isStrong() && graph.getEdgeSourcePoint(a) != null)
                fixedSource.put(a, graph.getEdgeSourcePoint(a));
            if (t != null && t.isStrong() && graph.getEdgeTargetPoint(a) != null)
                fixedTarget.put(a, graph.getEdgeTargetPoint(a));
        }
        layouter.setLayerer(mode == FROM_SKETCH ? (Layerer) new SketchLayerer() : defaultLayerer);
        Attributes blocks = graph.getAttribute(FAMILY_BALANCE);
        if (blocks == null)
            layouter.doLayout(graph);
        else
            layoutWithBlocks(graph, blocks);
        for (java.util.Iterator it = fixedSource.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            fixEnd(graph, (Arc) e.getKey(), (Distance) e.getValue(), true);
        }
        for (java.util.Iterator it = fixedTarget.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            fixEnd(graph, (Arc) e.getKey(), (Distance) e.getValue(), false);
        }
    }

    /**
     * Puts the arc's end back at the given offset from its node's center; the bend next to that
     * end moves along, so that a vertical first or last segment stays vertical.
     */
    private static void fixEnd(LayoutGraph graph, Arc a, Distance offset, boolean source) {
        Node v = source ? a.getSource() : a.getTarget();
        Distance old = source ? graph.computeSourceAnchor(a) : graph.computeTargetAnchor(a);
        double x = graph.getCenterX(v) + offset.x;
        List bends = new ArrayList(graph.getEdgePath(a).getPoints());
        if (!bends.isEmpty()) {
            int k = source ? 0 : bends.size() - 1;
            Distance b = (Distance) bends.get(k);
            if (Math.abs(b.x - old.x) < 1e-9)
                bends.set(k, new Distance(x, b.y));
            graph.setEdgeBends(a, new RouteQuery(bends));
        }
        if (source)
            graph.setEdgeSourcePoint(a, offset);
        else
            graph.setEdgeTargetPoint(a, offset);
    }

    /**
     * Each block becomes one node as wide as its members side by side; the layered layouter lays
     * out that graph, then the members take their places in their block's box and the arcs get
     * the routes of the block's arcs.
     */
    private void layoutWithBlocks(LayoutGraph graph, Attributes blocks) {
        Map members = new LinkedHashMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node v = it.getFirst();
            Object key = blocks.get(v);
            if (key == null)
                continue;
            List list = (List) members.get(key);
            if (list == null)
                members.put(key, list = new ArrayList());
            list.add(v);
        }
        if (members.isEmpty()) {
            layouter.doLayout(graph);
            return;
        }
        // the members of each block in their order, and the block node standing for them
        Map proxyOf = new LinkedHashMap();
        Map rowOf = new HashMap();
        Set inside = new HashSet();
        List rows = new ArrayList();
        for (java.util.Iterator it = members.values().iterator(); it.hasNext(); ) {
            List row = order(graph, (List) it.next());
            rows.add(row);
            double width = -memberDistance, height = 0, minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
            for (int i = 0; i < row.size(); i++) {
                Node v = (Node) row.get(i);
                width += graph.getNodeWidth(v) + memberDistance;
                height = Math.max(height, graph.getNodeHeight(v));
                minX = Math.min(minX, graph.getNodeX(v));
                minY = Math.min(minY, graph.getNodeY(v));
            }
            Node proxy = graph.createNode();
            graph.getNodeBox(proxy).setSize(width, height);
            // in sketch mode the block node starts where its members are
            graph.getNodeBox(proxy).setLocation(minX, minY);
            for (int i = 0; i < row.size(); i++) {
                proxyOf.put(row.get(i), proxy);
                rowOf.put(row.get(i), row);
            }
        }
        // arcs between blocks go between the block nodes; arcs inside a block wait
        Map arcFor = new LinkedHashMap();
        List internal = new ArrayList();
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            Node s = a.getSource(), t = a.getTarget();
            Node ps = proxyOf.containsKey(s) ? (Node) proxyOf.get(s) : s;
            Node pt = proxyOf.containsKey(t) ? (Node) proxyOf.get(t) : t;
            if (ps == pt && (ps != s || pt != t))
                internal.add(a);
            else if (ps != s || pt != t)
                arcFor.put(a, graph.createEdge(ps, pt));
        }
        RouteBuilder hider = new RouteBuilder(graph);
        for (java.util.Iterator it = proxyOf.keySet().iterator(); it.hasNext(); )
            hider.removeNode((Node) it.next());
        try {
            layouter.doLayout(graph);
        } finally {
            hider.restoreAll();
        }
        // the members in their block's box, centred on its middle line
        for (int r = 0; r < rows.size(); r++) {
            List row = (List) rows.get(r);
            Node proxy = (Node) proxyOf.get(row.get(0));
            double x = graph.getNodeX(proxy), cy = graph.getCenterY(proxy);
            for (int i = 0; i < row.size(); i++) {
                Node v = (Node) row.get(i);
                graph.setNodeCenterXY(v, x + graph.getNodeWidth(v) / 2, cy);
                x += graph.getNodeWidth(v) + memberDistance;
                inside.add(v);
            }
        }
        // arcs between blocks: the route of their block arc, its ends moved to the members
        for (java.util.Iterator it = arcFor.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Arc a = (Arc) e.getKey(), b = (Arc) e.getValue();
            takeRoute(graph, a, b, proxyOf);
        }
        for (int i = 0; i < internal.size(); i++)
            routeInside(graph, (Arc) internal.get(i), (List) rowOf.get(((Arc) internal.get(i)).getSource()));
        for (java.util.Iterator it = new HashSet(proxyOf.values()).iterator(); it.hasNext(); )
            graph.removeNode((Node) it.next());
    }

    /**
     * The block's members from left to right. From scratch: a walk along the arcs inside the block
     * that starts at a member with the fewest of them, so that partners stand beside the node that
     * joins them; from the sketch: by their current x.
     */
    private List order(final LayoutGraph graph, List block) {
        List row = new ArrayList();
        if (mode == FROM_SKETCH) {
            row.addAll(block);
            Collections.sort(row, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return Double.compare(graph.getCenterX((Node) o1), graph.getCenterX((Node) o2));
                }
            });
            return row;
        }
        final Set members = new HashSet(block);
        Set seen = new HashSet();
        List pending = new ArrayList(block);
        if (memberOrder != null)
            Collections.sort(pending, memberOrder);
        // members with the fewest arcs inside the block first
        Collections.sort(pending, new Comparator() {
            public int compare(Object o1, Object o2) {
                return insideDegree((Node) o1, members) - insideDegree((Node) o2, members);
            }
        });
        for (int i = 0; i < pending.size(); i++) {
            Node start = (Node) pending.get(i);
            if (seen.add(start))
                walk(start, members, seen, row);
        }
        return row;
    }

    private static int insideDegree(Node v, Set members) {
        int d = 0;
        for (ArcIterator it = v.edges(); it.hasCurrent(); it.next())
            if (it.arc().opposite(v) != v && members.contains(it.arc().opposite(v)))
                d++;
        return d;
    }

    private static void walk(Node v, Set members, Set seen, List row) {
        row.add(v);
        for (ArcIterator it = v.edges(); it.hasCurrent(); it.next()) {
            Node w = it.arc().opposite(v);
            if (members.contains(w) && seen.add(w))
                walk(w, members, seen, row);
        }
    }

    /**
     * The arc takes the route of its block arc: the first bend moves to the x of its source member
     * (the arc leaves it at the bottom), the last to the x of its target member (entered at the
     * top); a straight block arc gets two bends half way down when the ends no longer align.
     */
    private static void takeRoute(LayoutGraph graph, Arc a, Arc b, Map proxyOf) {
        Node s = a.getSource(), t = a.getTarget();
        Distance from = graph.computeSourceAnchor(b), to = graph.computeTargetAnchor(b);
        List bends = new ArrayList(graph.getEdgePath(b).getPoints());
        boolean down = from.y <= to.y;
        double sx = proxyOf.containsKey(s) ? graph.getCenterX(s) : from.x;
        double tx = proxyOf.containsKey(t) ? graph.getCenterX(t) : to.x;
        double sy = proxyOf.containsKey(s) ? graph.getCenterY(s) + (down ? 1 : -1) * graph.getNodeHeight(s) / 2 : from.y;
        double ty = proxyOf.containsKey(t) ? graph.getCenterY(t) + (down ? -1 : 1) * graph.getNodeHeight(t) / 2 : to.y;
        if (bends.isEmpty()) {
            if (Math.abs(sx - tx) > 1e-9) {
                double y = (sy + ty) / 2;
                bends.add(new Distance(sx, y));
                bends.add(new Distance(tx, y));
            }
        } else {
            Distance first = (Distance) bends.get(0);
            if (Math.abs(first.x - from.x) < 1e-9)
                bends.set(0, new Distance(sx, first.y));
            Distance last = (Distance) bends.get(bends.size() - 1);
            if (Math.abs(last.x - to.x) < 1e-9)
                bends.set(bends.size() - 1, new Distance(tx, last.y));
        }
        graph.setEdgeBends(a, new RouteQuery(straightened(new Distance(sx, sy), bends, new Distance(tx, ty))));
        graph.setEdgeSourcePoint(a, new Distance(sx - graph.getCenterX(s), sy - graph.getCenterY(s)));
        graph.setEdgeTargetPoint(a, new Distance(tx - graph.getCenterX(t), ty - graph.getCenterY(t)));
    }

    /**
     * The arc of the input graph that a (split) arc of the layered layout stands for, or null.
     */
    public static Arc reroutedEdge(Arc arc, NodeEdgeInfoProvider info) {
        EdgeDirection data = info.getEdgeInfo(arc);
        return data == null ? null : data.getOriginalEdge();
    }

    /**
     * The bends without those that repeat a point or lie on the line through their neighbours.
     */
    static List straightened(Distance from, List bends, Distance to) {
        List points = new ArrayList();
        points.add(from);
        for (int i = 0; i < bends.size(); i++) {
            Distance p = (Distance) bends.get(i);
            Distance last = (Distance) points.get(points.size() - 1);
            if (Math.abs(p.x - last.x) > 1e-9 || Math.abs(p.y - last.y) > 1e-9)
                points.add(p);
        }
        points.add(to);
        for (int i = 1; i + 1 < points.size(); ) {
            Distance a = (Distance) points.get(i - 1), p = (Distance) points.get(i), b = (Distance) points.get(i + 1);
            if (Math.abs((p.x - a.x) * (b.y - a.y) - (p.y - a.y) * (b.x - a.x)) < 1e-9)
                points.remove(i);
            else
                i++;
        }
        return points.subList(1, points.size() - 1);
    }

    /**
     * An arc inside a block: straight from side to side between neighbours, otherwise over the
     * top of the block, above the members in between.
     */
    private void routeInside(LayoutGraph graph, Arc a, List row) {
        Node s = a.getSource(), t = a.getTarget();
        int i = row.indexOf(s), j = row.indexOf(t);
        if (s == t) {
            graph.setEdgeBends(a, new RouteQuery());
            return;
        }
        if (Math.abs(i - j) == 1) {
            double dir = i < j ? 1 : -1;
            double y = (graph.getCenterY(s) + graph.getCenterY(t)) / 2;
            graph.setEdgeBends(a, new RouteQuery());
            graph.setEdgeSourcePoint(a, new Distance(dir * graph.getNodeWidth(s) / 2, y - graph.getCenterY(s)));
            graph.setEdgeTargetPoint(a, new Distance(-dir * graph.getNodeWidth(t) / 2, y - graph.getCenterY(t)));
            return;
        }
        double top = Double.MAX_VALUE;
        for (int k = Math.min(i, j); k <= Math.max(i, j); k++)
            top = Math.min(top, graph.getNodeY((Node) row.get(k)));
        double y = top - memberDistance / 2;
        List bends = new ArrayList();
        bends.add(new Distance(graph.getCenterX(s), y));
        bends.add(new Distance(graph.getCenterX(t), y));
        graph.setEdgeBends(a, new RouteQuery(bends));
        graph.setEdgeSourcePoint(a, new Distance(0, -graph.getNodeHeight(s) / 2));
        graph.setEdgeTargetPoint(a, new Distance(0, -graph.getNodeHeight(t) / 2));
    }

    /**
     * The layers of the sketch: nodes whose centers lie within half a node height of a layer's
     * first node share its layer, layers from top to bottom. Arcs then point from the upper to the
     * lower end (from left to right within a layer), and a node sinks below its predecessors
     * where its layer is not below theirs.
     */
    static class SketchLayerer implements Layerer {
        public int assignLayers(final LayoutGraph graph, IntMap layers, NodeList reversedEdges) {
            Node[] nodes = graph.getNodeArray();
            if (nodes.length == 0)
                return 0;
            Node[] byY = nodes.clone();
            java.util.Arrays.sort(byY, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return Double.compare(graph.getCenterY((Node) o1), graph.getCenterY((Node) o2));
                }
            });
            final int[] sketch = new int[graph.nodeCount()];
            int layer = 0;
            double first = graph.getCenterY(byY[0]), tolerance = Math.max(1, graph.getNodeHeight(byY[0]) / 2);
            for (int i = 0; i < byY.length; i++) {
                double y = graph.getCenterY(byY[i]);
                if (y - first > tolerance) {
                    layer++;
                    first = y;
                    tolerance = Math.max(1, graph.getNodeHeight(byY[i]) / 2);
                }
                sketch[byY[i].getIndex()] = layer;
            }
            // the order of the sketch: by layer, then by x
            final double[] key = new double[nodes.length];
            Node[] sorted = nodes.clone();
            java.util.Arrays.sort(sorted, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Node u = (Node) o1, v = (Node) o2;
                    if (sketch[u.getIndex()] != sketch[v.getIndex()])
                        return sketch[u.getIndex()] - sketch[v.getIndex()];
                    int c = Double.compare(graph.getCenterX(u), graph.getCenterX(v));
                    return c != 0 ? c : u.getIndex() - v.getIndex();
                }
            });
            int[] position = new int[nodes.length];
            for (int i = 0; i < sorted.length; i++)
                position[sorted[i].getIndex()] = i;
            int[] rank = new int[nodes.length];
            int max = 0;
            for (int i = 0; i < sorted.length; i++) {
                Node v = sorted[i];
                int r = sketch[v.getIndex()];
                for (ArcIterator it = v.edges(); it.hasCurrent(); it.next()) {
                    Node w = it.arc().opposite(v);
                    if (w != v && position[w.getIndex()] < i)
                        r = Math.max(r, rank[w.getIndex()] + 1);
                }
                rank[v.getIndex()] = r;
                max = Math.max(max, r);
            }
            for (int i = 0; i < nodes.length; i++)
                layers.setInt(nodes[i], rank[nodes[i].getIndex()]);
            reversedEdges.splice(EdgeReversal.collectReversedEdges(graph, layers));
            return max + 1;
        }
    }
}
