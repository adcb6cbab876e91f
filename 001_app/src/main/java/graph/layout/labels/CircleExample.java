package graph.layout.labels;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;

/**
 * The circle job of the library's example: {@link CircularLayoutAlgorithm} is package-private, so
 * the example reaches it from inside this package.
 */
public final class CircleExample {
    private CircleExample() {
    }

    /** Six nodes of 20 x 20 in a path, scattered around the origin. */
    static DefaultGraph scattered() {
        DefaultGraph g = new DefaultGraph();
        double[][] centre = {{100, 10}, {-20, 90}, {-80, -30}, {30, -70}, {60, 60}, {-60, 40}};
        Node previous = null;
        for (int i = 0; i < centre.length; i++) {
            Node n = g.createNode();
            g.getNodeBox(n).setSize(20, 20);
            g.setCenter(n, centre[i][0], centre[i][1]);
            if (previous != null)
                g.createEdge(previous, n);
            previous = n;
        }
        return g;
    }

    /**
     * Snaps the scattered nodes onto one circle around the origin, as far out as the farthest
     * node, in the order of their angles, at equal angles apart.
     */
    public static void run() {
        DefaultGraph g = scattered();
        CircularLayoutAlgorithm circle = new CircularLayoutAlgorithm();
        circle.doLayout(g);
        StringBuilder s = new StringBuilder("nodes on one circle of radius " + Math.round(circle.getRadius())
            + " (CircularLayoutAlgorithm), centres and angles:");
        Node[] n = g.getNodeArray();
        for (int i = 0; i < n.length; i++) {
            double x = g.getCenterX(n[i]), y = g.getCenterY(n[i]);
            s.append(' ').append(i).append(" (").append(Math.round(x)).append(", ").append(Math.round(y)).append(") ")
             .append(Math.round(Math.toDegrees(Math.atan2(y, x))));
        }
        System.out.println(s);
    }

    /** The other nodes of each biconnected component of {@link #blocks()}: all but the articulation nodes 0, 3 and 7. */
    static final int[][] RINGS = {{1, 2, 4, 5}, {6}, {8, 9, 10, 11}, {12}};

    /**
     * Thirteen nodes of 30 x 30, all at the origin: a cycle of six (0-5) with a triangle (3, 6, 7)
     * at node 3, a cycle of five (0, 8-11) at node 0, and a leaf 12 at node 7.
     */
    static DefaultGraph blocks() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[13];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 30);
        }
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 0}, {3, 6}, {6, 7}, {7, 3},
            {0, 8}, {8, 9}, {9, 10}, {10, 11}, {11, 0}, {7, 12}};
        for (int i = 0; i < edges.length; i++)
            g.createEdge(n[edges[i][0]], n[edges[i][1]]);
        return g;
    }

    /**
     * Lays out {@link #blocks()} with the circular layout ({@link RadialContext}) and prints each
     * biconnected component's other nodes with the circle they lie on, and the overlapping node pairs.
     */
    public static void circular() {
        DefaultGraph g = blocks();
        Node[] n = g.getNodeArray();
        new RadialContext().doLayout(g);
        StringBuilder s = new StringBuilder("circular layout (RadialContext), node centres:");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append(" (").append(Math.round(g.getCenterX(n[i]))).append(", ")
             .append(Math.round(g.getCenterY(n[i]))).append(')');
        System.out.println(s);
        for (int r = 0; r < RINGS.length; r++) {
            if (RINGS[r].length < 3)
                continue;
            double[] c = circle(g, n[RINGS[r][0]], n[RINGS[r][1]], n[RINGS[r][2]]);
            double spread = 0;
            for (int i = 0; i < RINGS[r].length; i++)
                spread = Math.max(spread, Math.abs(Math.hypot(g.getCenterX(n[RINGS[r][i]]) - c[0],
                    g.getCenterY(n[RINGS[r][i]]) - c[1]) - c[2]));
            System.out.println("nodes " + java.util.Arrays.toString(RINGS[r]) + " on the circle around ("
                + Math.round(c[0]) + ", " + Math.round(c[1]) + ") of radius " + Math.round(c[2])
                + ", farthest off by " + Math.round(spread));
        }
        int overlaps = 0;
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                if (g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])))
                    overlaps++;
        System.out.println("overlapping node pairs: " + overlaps);
    }

    /**
     * A wheel: a rim of sixteen nodes of 30 x 30 in a cycle, each joined to one of four hub nodes
     * (0-3, joined in a path), all scattered around the origin.
     */
    static DefaultGraph wheel() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[20];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 30);
            g.setCenter(n[i], (i * 37) % 101 - 50, (i * 53) % 89 - 44);
        }
        for (int i = 0; i < 3; i++)
            g.createEdge(n[i], n[i + 1]);
        for (int i = 0; i < 16; i++) {
            g.createEdge(n[4 + i], n[4 + (i + 1) % 16]);
            g.createEdge(n[4 + i], n[i / 4]);
        }
        return g;
    }

    /**
     * Lays out {@link #wheel()} with the organic-cyclic layouter ({@link OrganicCyclicLayouter}):
     * the nodes of its ring on one circle around the origin, the others inside it; prints the ring's
     * nodes (by the order they were made in) and radius, how far its nodes are off the circle, the farthest inner node and the
     * overlapping node pairs.
     */
    public static void organicCyclic() {
        DefaultGraph g = wheel();
        Node[] n = g.getNodeArray();
        OrganicCyclicLayouter layouter = new OrganicCyclicLayouter();
        layouter.doLayout(g);
        Bundle ring = layouter.getRootNodeList();
        double radius = layouter.getLayoutRadius();
        StringBuilder s = new StringBuilder("organic-cyclic layout (OrganicCyclicLayouter) of a wheel of 16 around 4 hubs, ring nodes:");
        double off = 0;
        for (NodeIterator it = ring.nodes(); it.hasCurrent(); it.next()) {
            s.append(' ').append(java.util.Arrays.asList(n).indexOf(it.node()));
            off = Math.max(off, Math.abs(Math.hypot(g.getCenterX(it.node()), g.getCenterY(it.node())) - radius));
        }
        System.out.println(s);
        double inner = 0;
        for (int i = 0; i < n.length; i++)
            if (!ring.contains(n[i]))
                inner = Math.max(inner, Math.hypot(g.getCenterX(n[i]), g.getCenterY(n[i])));
        int overlaps = 0;
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                if (g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])))
                    overlaps++;
        System.out.println("ring radius " + Math.round(radius) + ", ring nodes off it by at most " + Math.round(off)
            + ", farthest other node at " + Math.round(inner) + ", overlapping node pairs: " + overlaps);
    }

    /**
     * A cycle of eight nodes of 20 x 20, the even ones in group A and the odd ones in group B
     * (under {@link app.layout2.CoreLayouter#GROUP_KEY}), each group also a cycle of its own
     * (0-2-4-6, 1-3-5-7), nodes 0 and 1 joined twice.
     */
    static DefaultGraph groupedCycles() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        app.graph.IntMap groups = g.createNodeMap();
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
            groups.set(n[i], i % 2 == 0 ? "A" : "B");
        }
        for (int i = 0; i < n.length; i++) {
            g.createEdge(n[i], n[(i + 1) % n.length]);
            g.createEdge(n[i], n[(i + 2) % n.length]);
        }
        g.createEdge(n[0], n[1]);
        g.addDataProvider(app.layout2.CoreLayouter.GROUP_KEY, groups);
        return g;
    }

    /** The nodes in the order of their angles around the origin. */
    static Node[] byAngle(DefaultGraph g) {
        Node[] n = g.getNodeArray();
        java.util.Arrays.sort(n, (a, b) -> Double.compare(angle(g, a), angle(g, b)));
        return n;
    }

    /**
     * Lays {@link #groupedCycles()} on one circle by {@link Flags} with the
     * {@link GroupedBundleLayouter} as its sequencer; prints the nodes in the order of their
     * angles by their groups, and the arc count (the sequencer hides arcs and nodes meanwhile and
     * restores them, the nodes in another order).
     */
    public static void groupedRing() {
        DefaultGraph g = groupedCycles();
        Flags ring = new Flags();
        ring.setSequencer(new GroupedBundleLayouter());
        ring.doLayout(g);
        StringBuilder s = new StringBuilder("ring by the grouped sequencer (GroupedBundleLayouter), groups of the nodes by angle:");
        Node[] order = byAngle(g);
        for (int i = 0; i < order.length; i++)
            s.append(' ').append(g.getDataProvider(app.layout2.CoreLayouter.GROUP_KEY).get(order[i]));
        System.out.println(s + "; arcs: " + g.edgeCount());
    }

    private static double angle(DefaultGraph g, Node v) {
        return app.geom.Geometry.normalizeAngle(Math.atan2(g.getCenterY(v), g.getCenterX(v)));
    }

    /** The centre and radius of the circle through the centres of three nodes. */
    static double[] circle(DefaultGraph g, Node a, Node b, Node c) {
        double ax = g.getCenterX(a), ay = g.getCenterY(a), bx = g.getCenterX(b), by = g.getCenterY(b);
        double cx = g.getCenterX(c), cy = g.getCenterY(c);
        double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        double ux = ((ax * ax + ay * ay) * (by - cy) + (bx * bx + by * by) * (cy - ay) + (cx * cx + cy * cy) * (ay - by)) / d;
        double uy = ((ax * ax + ay * ay) * (cx - bx) + (bx * bx + by * by) * (ax - cx) + (cx * cx + cy * cy) * (bx - ax)) / d;
        return new double[] {ux, uy, Math.hypot(ax - ux, ay - uy)};
    }
}
