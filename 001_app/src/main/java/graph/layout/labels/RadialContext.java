package graph.layout.labels;

import java.util.ArrayList;
import java.util.List;

import app.geom.Geometry;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.Trees;

/**
 * The circular layout's driver. The group graph {@link CircularLayouter} splits the graph into
 * its articulation nodes and the other nodes of each biconnected component, or into the groups
 * the graph gives under {@link #GROUP_KEY} (linked by a spanning tree of them); each group is laid
 * out on its own circle by the single-cycle layouter {@link Flags}. The groups are then placed
 * as a tree from the largest group: each child group in the direction in which the nodes of its
 * parent that its edges reach lie on the parent's circle ({@link SubtreeAngleAdjuster}), turned
 * so that its own connecting nodes face the parent, far enough out that no two subtrees overlap.
 * Angles are kept in degrees with x counted to the left, as the adjuster measures them.
 */
public class RadialContext {

    /**
     * Under this key the graph may give each node a group key: then the nodes of each group go on
     * one circle, in place of the biconnected components.
     */
    static final Object GROUP_KEY = CircularLayouter.CUSTOM_GROUPS_KEY;

    private LayoutGraph graph;

    static LayoutGraph graphOf(RadialContext context) {
        return context.graph;
    }

    /**
     * Whether ties between arcs of one angle are broken by a second angle that wraps around the
     * circle ({@link AngleOrderComparator}); off, as nothing turns it on.
     */
    private boolean wrapAround;

    /** The angles assigned to the nodes of {@link #angleGraph}, in radians. */
    private IntMap angles;
    private LayoutGraph angleGraph;

    static boolean hasWrapAround(RadialContext context) {
        return context.wrapAround;
    }

    /** The angle brought into [0, 2 pi), as {@link Geometry#normalizeAngle}. */
    static double wrapAngle(double radians) {
        return Geometry.normalizeAngle(radians);
    }

    /** Records the angle at which the node lies, as seen from the node that reached it. */
    void assignAngle(LayoutGraph graph, Node node, double angle) {
        if (angleGraph != graph) {
            angleGraph = graph;
            angles = graph.createNodeMap();
        }
        angles.setDouble(node, angle);
    }

    public void doLayout(LayoutGraph graph) {
        this.graph = graph;
        CircularLayouter groups = new CircularLayouter(graph);
        groups.applyMode(graph.getAttributes(GROUP_KEY) != null
            ? CircularLayouter.MODE_CUSTOM_GROUPS : CircularLayouter.MODE_NO_GROUPS);
        Flags ring = new Flags();
        double gap = ring.getMinNodeDistance();

        // each group on its own circle around the origin; the radius of the disc it takes up
        CapacityMap radius = groups.createCapacityMap();
        groups.executePositioner();
        for (NodeIterator it = groups.nodeIterator(); it.hasCurrent(); it.next()) {
            Node group = it.getFirst();
            Bundle members = groups.getGroup(group);
            groups.positionNode(group);
            if (members.size() > 1)
                ring.doLayout(graph);
            else if (members.size() == 1)
                graph.setNodeCenterXY(members.getFirst(), 0, 0);
            double r = 0;
            for (NodeIterator m = members.newCursor(); m.hasCurrent(); m.next()) {
                Node v = m.getFirst();
                r = Math.max(r, Math.hypot(graph.getCenterX(v), graph.getCenterY(v))
                    + Math.hypot(graph.getNodeWidth(v), graph.getNodeHeight(v)) / 2);
            }
            radius.setDouble(group, r);
            groups.removePosition(group);
        }
        groups.finishPositioner();

        // the group trees, each directed from its root, in breadth-first order
        List order = new ArrayList();
        List roots = new ArrayList();
        boolean[] seen = new boolean[groups.nodeCount()];
        List candidates = new ArrayList();
        if (groups.getRootNode() != null)
            candidates.add(groups.getRootNode());
        for (NodeIterator it = groups.nodeIterator(); it.hasCurrent(); it.next())
            candidates.add(it.getFirst());
        for (int i = 0; i < candidates.size(); i++) {
            Node root = (Node) candidates.get(i);
            if (seen[root.getIndex()])
                continue;
            Trees.directTree(groups, root);
            roots.add(root);
            seen[root.getIndex()] = true;
            order.add(root);
            for (int k = order.size() - 1; k < order.size(); k++)
                for (Arc a = ((Node) order.get(k)).firstOutEdge(); a != null; a = a.nextOut())
                    if (!seen[a.getTarget().getIndex()]) {
                        seen[a.getTarget().getIndex()] = true;
                        order.add(a.getTarget());
                    }
        }

        // the angle at which each child group leaves its parent, relative to the parent's own
        int[] subIndex = new int[graph.nodeCount()];
        for (NodeIterator it = graph.nodeIterator(); it.hasCurrent(); it.next())
            subIndex[it.getFirst().getIndex()] = groups.getRepresentative(it.getFirst()).getIndex();
        IntMap inAngle = groups.createNodeMap();
        CapacityMap outAngle = groups.createCapacityMap();
        SubtreeAngleAdjuster adjuster = new SubtreeAngleAdjuster(this, inAngle, groups, subIndex, outAngle);
        for (int k = 0; k < order.size(); k++)
            for (Arc a = ((Node) order.get(k)).firstOutEdge(); a != null; a = a.nextOut())
                adjuster.adjustAngles(a, a.getTarget(), true);

        // bottom up: each child's distance from its parent, far enough out that none of the
        // group discs of its subtree comes closer than the gap to one of the parent's subtree
        // so far; each group's subtree as discs (x, y, radius) around the group's centre
        CapacityMap distance = groups.createCapacityMap();
        CapacityMap localDirection = groups.createCapacityMap();
        CapacityMap discs = groups.createCapacityMap();
        CapacityMap extent = groups.createCapacityMap();
        for (int k = order.size() - 1; k >= 0; k--) {
            Node group = (Node) order.get(k);
            double r = radius.getDouble(group);
            List placed = new ArrayList();
            placed.add(new double[] {0, 0, r});
            int free = 0;
            for (Arc a = group.firstOutEdge(); a != null; a = a.nextOut())
                if (outAngle.get(a) == null)
                    free++;
            int next = 0;
            for (Arc a = group.firstOutEdge(); a != null; a = a.nextOut()) {
                Node child = a.getTarget();
                // a child whose connecting nodes give no direction (a group of one node at the
                // centre) goes to the side away from the parent, such children evenly apart
                double direction = inAngle.getDouble(group)
                    + (outAngle.get(a) != null ? outAngle.getDouble(a) : ++next * 360.0 / (free + 1));
                List sub = (List) discs.get(child);
                double d = r + gap + radius.getDouble(child);
                List moved = moved(sub, direction + 180 - inAngle.getDouble(child), direction, d);
                while (overlaps(placed, moved, gap)) {
                    d += gap / 2;
                    moved = moved(sub, direction + 180 - inAngle.getDouble(child), direction, d);
                }
                placed.addAll(moved);
                distance.setDouble(a, d);
                localDirection.setDouble(a, direction);
            }
            discs.set(group, placed);
            double s = 0;
            for (int i = 0; i < placed.size(); i++) {
                double[] disc = (double[]) placed.get(i);
                s = Math.max(s, Math.hypot(disc[0], disc[1]) + disc[2]);
            }
            extent.setDouble(group, s);
        }

        // top down: centres and turns of the groups, the trees side by side
        CapacityMap centerX = groups.createCapacityMap();
        CapacityMap centerY = groups.createCapacityMap();
        CapacityMap turn = groups.createCapacityMap();
        double x = 0;
        for (int i = 0; i < roots.size(); i++) {
            Node root = (Node) roots.get(i);
            if (i > 0)
                x += extent.getDouble(roots.get(i - 1)) + gap + extent.getDouble(root);
            centerX.setDouble(root, x);
        }
        for (int k = 0; k < order.size(); k++) {
            Node group = (Node) order.get(k);
            for (Arc a = group.firstOutEdge(); a != null; a = a.nextOut()) {
                Node child = a.getTarget();
                double direction = turn.getDouble(group) + localDirection.getDouble(a);
                double d = distance.getDouble(a);
                centerX.setDouble(child, centerX.getDouble(group) - d * Math.cos(Math.toRadians(direction)));
                centerY.setDouble(child, centerY.getDouble(group) + d * Math.sin(Math.toRadians(direction)));
                turn.setDouble(child, direction + 180 - inAngle.getDouble(child));
            }
            double t = Math.toRadians(turn.getDouble(group));
            for (NodeIterator m = groups.getGroup(group).newCursor(); m.hasCurrent(); m.next()) {
                Node v = m.getFirst();
                double vx = graph.getCenterX(v), vy = graph.getCenterY(v);
                graph.setNodeCenterXY(v, centerX.getDouble(group) + vx * Math.cos(t) + vy * Math.sin(t),
                    centerY.getDouble(group) - vx * Math.sin(t) + vy * Math.cos(t));
            }
        }
        groups.cleanup();
    }

    /**
     * The discs turned by the given angle around the origin, then moved by the given distance in
     * the given direction.
     */
    private static List moved(List discs, double turn, double direction, double d) {
        double t = Math.toRadians(turn);
        double dx = -d * Math.cos(Math.toRadians(direction)), dy = d * Math.sin(Math.toRadians(direction));
        List moved = new ArrayList();
        for (int i = 0; i < discs.size(); i++) {
            double[] disc = (double[]) discs.get(i);
            moved.add(new double[] {dx + disc[0] * Math.cos(t) + disc[1] * Math.sin(t),
                dy - disc[0] * Math.sin(t) + disc[1] * Math.cos(t), disc[2]});
        }
        return moved;
    }

    /** Whether a disc of the one list comes closer than the gap to a disc of the other. */
    private static boolean overlaps(List placed, List discs, double gap) {
        for (int i = 0; i < placed.size(); i++)
            for (int j = 0; j < discs.size(); j++) {
                double[] p = (double[]) placed.get(i), q = (double[]) discs.get(j);
                if (Math.hypot(p[0] - q[0], p[1] - q[1]) < p[2] + q[2] + gap)
                    return true;
            }
        return false;
    }
}
