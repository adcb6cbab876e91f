package app.layout.tree;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.HashMap;
import java.util.Map;

/**
 * The base of the radial tree layouts: the children of a node stand around it, each at its radius
 * ({@link NodeInfo#radius}) in an angular cell of the node's sweep (its margins and free space in
 * degrees). Cells are packed from (360 - sweep) / 2 on, in the order of the out-arcs; while they do
 * not fit into the sweep, the radii grow by the growth factor. A node's place around its parent is its coordinate: radius (x)
 * and angle in radians (y).
 */
public class RadialLayoutBase {
    private static final int MAX_GROWTH = 32;

    // The growth factor is the one RadialLayouter's comment reckons with; the roots take the full
    // circle, the other nodes half of it (RadialLayouter widens a sweep below 360 when its children
    // overrun it); nothing sets these.
    private final int baseStep = 100;
    private final double growthFactor = 0.1;
    private final double leafSweep = 360;
    private final double branchSweep = 180;
    private final boolean sortRequested = false;
    private final Map infos = new HashMap();
    private final Map coordinates = new HashMap();

    public boolean isSortRequested() {
        return sortRequested;
    }

    /** The first radius of a child, and the unit its radius grows by. */
    public int getBaseStep() {
        return baseStep;
    }

    public double getGrowthFactor() {
        return growthFactor;
    }

    /** The sweep of the roots, in degrees. */
    public double getLeafSweep() {
        return leafSweep;
    }

    /** The sweep of the other nodes, in degrees. */
    public double getBranchSweep() {
        return branchSweep;
    }

    /**
     * The node's cell record, made on first use with the base step as its radius.
     */
    protected NodeInfo infoOf(Node node) {
        NodeInfo info = (NodeInfo) infos.get(node);
        if (info == null) {
            LayoutGraph graph = (LayoutGraph) node.getGraph();
            info = new NodeInfo(Math.max(graph.getNodeWidth(node), graph.getNodeHeight(node)));
            info.radius = baseStep;
            infos.put(node, info);
        }
        return info;
    }

    /**
     * The node's place around its parent: radius (x) and angle in radians (y); null before the
     * parent is laid out.
     */
    public Distance getCoordinate(Node node) {
        return (Distance) coordinates.get(node);
    }

    /**
     * The angle of p seen from center, in radians from 0 to 2 PI.
     */
    public static double angleOf(Distance center, Distance p) {
        double angle = Math.atan2(p.y - center.y, p.x - center.x);
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    /**
     * The children keep the order in which they stand around the node now.
     */
    protected void arrangeChildren(Node node) {
        LayoutGraph graph = (LayoutGraph) node.getGraph();
        node.sortOut(new AngleComparator(this, graph, graph.getCenter(node), 0));
    }

    protected double computeSweep(Node node) {
        return node.getInDegree() == 0 ? getLeafSweep() : getBranchSweep();
    }

    /**
     * Each child's margins are half the angle its box takes at its radius; its free space none.
     */
    protected void prepareNode(Node node) {
        for (Arc a = node.getFirstOut(); a != null; a = a.nextOut()) {
            NodeInfo info = infoOf(a.getTarget());
            double half = Math.toDegrees(Math.atan2(info.initialWidth / 2, info.radius));
            info.leftMargin = half;
            info.rightMargin = half;
            info.contentWidth = 0;
        }
    }

    /**
     * Packs the children's cells into the node's sweep, growing their radii until they fit, shares
     * the room left among them as free space and puts each child at the middle of its cell.
     */
    protected void layoutNode(Node node) {
        double sweep = computeSweep(node);
        double total = 0;
        for (int i = 0; i <= MAX_GROWTH; i++) {
            prepareNode(node);
            total = 0;
            for (Arc a = node.getFirstOut(); a != null; a = a.nextOut())
                total += infoOf(a.getTarget()).getTotalWidth();
            if (total <= sweep || i == MAX_GROWTH)
                break;
            for (Arc a = node.getFirstOut(); a != null; a = a.nextOut())
                infoOf(a.getTarget()).radius *= 1 + growthFactor;
        }
        LayoutGraph graph = (LayoutGraph) node.getGraph();
        Distance center = graph.getCenter(node);
        double free = Math.max(0, sweep - total) / Math.max(1, node.getOutDegree());
        double angle = (360 - sweep) / 2;
        for (Arc a = node.getFirstOut(); a != null; a = a.nextOut()) {
            Node child = a.getTarget();
            NodeInfo info = infoOf(child);
            info.contentWidth = free;
            double theta = Math.toRadians(angle + info.leftMargin + info.contentWidth / 2);
            coordinates.put(child, new Distance(info.radius, theta));
            // The cells run against the angle of angleOf, so that arrangeChildren keeps their order.
            graph.setNodeCenterXY(child, center.x + info.radius * Math.cos(theta), center.y - info.radius * Math.sin(theta));
            angle += info.getTotalWidth();
        }
    }
}
