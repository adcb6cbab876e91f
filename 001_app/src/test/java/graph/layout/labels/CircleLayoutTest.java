package graph.layout.labels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout2.DefaultGraph;

class CircleLayoutTest {

    @Test
    void nodesGoOntoOneCircleInTheOrderOfTheirAnglesEquallyApart() {
        DefaultGraph g = CircleExample.scattered();
        Node[] n = g.getNodeArray();
        Integer[] before = byAngle(g, n);
        CircularLayoutAlgorithm circle = new CircularLayoutAlgorithm();
        circle.doLayout(g);
        assertEquals(Math.hypot(100, 10), circle.getRadius(), 1e-9, "the farthest node gives the radius");
        for (int i = 0; i < n.length; i++)
            assertEquals(circle.getRadius(), Math.hypot(g.getCenterX(n[i]), g.getCenterY(n[i])), 1e-6);
        Integer[] after = byAngle(g, n);
        int shift = Arrays.asList(after).indexOf(before[0]);
        for (int i = 0; i < n.length; i++) {
            assertEquals(before[i], after[(i + shift) % n.length], "the cyclic order is kept");
            double step = angle(g, n[after[(i + 1) % n.length]]) - angle(g, n[after[i]]);
            assertEquals(60, (step + 360) % 360, 1e-6);
        }
    }

    @Test
    void nodesGoOntoACircleAroundTheGivenCenter() {
        DefaultGraph g = CircleExample.scattered();
        Node[] n = g.getNodeArray();
        for (int i = 0; i < n.length; i++)
            g.setCenter(n[i], g.getCenterX(n[i]) + 500, g.getCenterY(n[i]) + 300);
        CircularLayoutAlgorithm circle = new CircularLayoutAlgorithm();
        circle.setCenter(new app.geom.Distance(500, 300));
        circle.doLayout(g);
        for (int i = 0; i < n.length; i++)
            assertEquals(Math.hypot(100, 10), Math.hypot(g.getCenterX(n[i]) - 500, g.getCenterY(n[i]) - 300), 1e-6);
        new CircularLayoutAlgorithm().doLayout(new DefaultGraph());
    }

    @Test
    void eachBiconnectedComponentGoesOnACircleFacingItsArticulationNodeWithoutOverlaps() {
        DefaultGraph g = CircleExample.blocks();
        Node[] n = g.getNodeArray();
        new RadialContext().doLayout(g);
        for (int[] ring : new int[][] {{1, 2, 4, 5}, {8, 9, 10, 11}}) {
            double[] c = CircleExample.circle(g, n[ring[0]], n[ring[1]], n[ring[2]]);
            assertEquals(c[2], Math.hypot(g.getCenterX(n[ring[3]]) - c[0], g.getCenterY(n[ring[3]]) - c[1]), 1e-6);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
        // node 0 joins 1 and 5 of the first ring and 8 and 11 of the second: it stands by them
        assertTrue(Math.max(distance(g, n[0], n[1]), distance(g, n[0], n[5])) < Math.min(distance(g, n[0], n[2]), distance(g, n[0], n[4])));
        assertTrue(Math.max(distance(g, n[0], n[8]), distance(g, n[0], n[11])) < Math.min(distance(g, n[0], n[9]), distance(g, n[0], n[10])));
    }

    /**
     * A four-cycle whose articulation nodes 0 and 2 split off the others, 1 and 3, which no arc
     * joins: the ring's sequencer makes its group biconnected with arcs of its own and takes only
     * those away again (it took the group's arcs at leaves, and failed on the second).
     */
    @Test
    void aGroupWithoutACycleIsLaidOutAndTheGraphKeepsItsArcs() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 30);
        }
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 4}, {2, 5}};
        for (int i = 0; i < edges.length; i++)
            g.createEdge(n[edges[i][0]], n[edges[i][1]]);
        new RadialContext().doLayout(g);
        assertEquals(6, g.edgeCount());
        for (int i = 0; i < edges.length; i++)
            assertTrue(n[edges[i][0]].findEdge(n[edges[i][1]]) != null || n[edges[i][1]].findEdge(n[edges[i][0]]) != null);
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
    }

    /**
     * The organic-cyclic layouter on a wheel of 20 nodes: its ring sequencer puts the nodes off the
     * rim's cycle in beside a neighbour, the layouter picks the ring, lays the
     * rest out inside it and grows the drawing until no two nodes overlap.
     */
    @Test
    void theOrganicCyclicLayouterPutsItsRingOnACircleAndTheOtherNodesInside() {
        DefaultGraph g = CircleExample.wheel();
        Node[] n = g.getNodeArray();
        OrganicCyclicLayouter layouter = new OrganicCyclicLayouter();
        layouter.doLayout(g);
        app.graph.Bundle ring = layouter.getRootNodeList();
        double radius = layouter.getLayoutRadius();
        assertEquals(35, g.edgeCount(), "the arcs stay");
        assertTrue(ring.size() > n.length / 2 && ring.size() < n.length, "ring of " + ring.size());
        for (int i = 0; i < n.length; i++) {
            double d = Math.hypot(g.getCenterX(n[i]), g.getCenterY(n[i]));
            if (ring.contains(n[i]))
                assertEquals(radius, d, 15, "ring node " + i);
            else
                assertTrue(d < radius - 30, "inner node " + i + " at " + d);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
    }

    /**
     * Flags' default sequencer reads the cycle it finds arc by arc from a start node; the closing
     * arc leads back to the start, which then took a second slot and left one empty.
     */
    @Test
    void theDefaultSequencerGivesEachNodeOfItsCycleOneSlot() {
        DefaultGraph g = graph(6, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 0}});
        new Flags().doLayout(g);
        Node[] n = g.getNodeArray();
        double[] c = CircleExample.circle(g, n[0], n[1], n[2]);
        double[] angles = new double[n.length];
        for (int i = 0; i < n.length; i++)
            angles[i] = Math.toDegrees(Math.atan2(g.getCenterY(n[i]) - c[1], g.getCenterX(n[i]) - c[0]));
        Arrays.sort(angles);
        for (int i = 0; i < n.length; i++)
            assertEquals(60, (angles[(i + 1) % n.length] - angles[i] + 360) % 360, 1e-6, Arrays.toString(angles));
    }

    /**
     * A tree of six nodes, one with two leaves and a path of three: the default sequencer takes a
     * node out a round and joins its neighbours by arcs of its own, whose ends' degrees that round
     * raises; the round's list of arcs was never cleared, so every later round raised them again,
     * once for a node already taken out (NullPointerException).
     */
    @Test
    void theDefaultSequencerPutsEveryNodeOfATreeOnOneCircle() {
        DefaultGraph g = graph(6, new int[][] {{0, 1}, {1, 2}, {2, 3}, {0, 4}, {0, 5}});
        new Flags().doLayout(g);
        Node[] n = g.getNodeArray();
        double[] c = CircleExample.circle(g, n[0], n[1], n[2]);
        for (int i = 0; i < n.length; i++)
            assertEquals(c[2], Math.hypot(g.getCenterX(n[i]) - c[0], g.getCenterY(n[i]) - c[1]), 1e-6, "node " + i);
        assertEquals(5, g.edgeCount());
    }

    private static DefaultGraph graph(int count, int[][] arcs) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[count];
        for (int i = 0; i < count; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 30);
        }
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        return g;
    }

    private static double distance(DefaultGraph g, Node a, Node b) {
        return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
    }

    private static Integer[] byAngle(DefaultGraph g, Node[] n) {
        Integer[] order = {0, 1, 2, 3, 4, 5};
        Arrays.sort(order, Comparator.comparingDouble(i -> angle(g, n[i])));
        return order;
    }

    private static double angle(DefaultGraph g, Node n) {
        return Math.toDegrees(Math.atan2(g.getCenterY(n), g.getCenterX(n)));
    }

    /**
     * The grouped sequencer on two interleaved groups: the ring keeps each group together (the
     * default sequencer interleaves them), and the graph gets back the arcs it hid meanwhile.
     */
    @Test
    void theGroupedSequencerKeepsEachGroupTogetherOnTheRing() {
        DefaultGraph g = CircleExample.groupedCycles();
        Flags ring = new Flags();
        ring.setSequencer(new GroupedBundleLayouter());
        ring.doLayout(g);
        Node[] order = CircleExample.byAngle(g);
        int changes = 0;
        for (int i = 0; i < order.length; i++) {
            Object group = g.getDataProvider(app.layout2.CoreLayouter.GROUP_KEY).get(order[i]);
            if (!group.equals(g.getDataProvider(app.layout2.CoreLayouter.GROUP_KEY).get(order[(i + 1) % order.length])))
                changes++;
        }
        assertEquals(2, changes, Arrays.toString(order));
        assertEquals(17, g.edgeCount());
    }
}
