package app.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import app.example.LibraryExamples;
import app.geom.Distance;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.layout.random.RandomLayout;
import app.layout2.DefaultGraph;
import app.layout2.OrderedItem;
import app.layout2.LayoutGraph;
import app.layout2.PartitionedLayout;
import app.layout2.PostProcessor;

class PartitionLayoutTest {

    @Test
    void partitionedLayoutSplitsAtTheBridgeAndPlacesThePartitionsApart() {
        final DefaultGraph g = new DefaultGraph();
        final Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        PartitionedLayout layout = new PartitionedLayout();
        layout.setPartitionFinder(new BetweennessPartitionFinder());
        RandomLayout core = new RandomLayout();
        core.setHasComponentStage(true);
        layout.setCoreLayouter(core);
        final StringBuilder seen = new StringBuilder();
        layout.setPostProcessor(new PostProcessor() {
            public void process(LayoutGraph graph, IntMap partitionOf, CapacityMap between) {
                for (int i = 0; i < n.length; i++)
                    seen.append(partitionOf.getInt(n[i]));
                for (ArcIterator e = graph.edges(); e.hasCurrent(); e.next())
                    if (between.getBool(e.edge()))
                        seen.append(' ').append(e.edge().getSource().getIndex()).append(e.edge().getTarget().getIndex());
            }
        });
        layout.doLayout(g);
        assertEquals("00001111 34", seen.toString());
        assertEquals(13, g.edgeCount());
        Rectangle2D first = box(g, n, 0), second = box(g, n, 4);
        assertTrue(!first.intersects(second), first + " " + second);
    }

    @Test
    void orderingLayoutPutsGroupsJoinedByArcsSideBySide() {
        OrderedItem[] groups = LibraryExamples.orderGroups();
        int[][] joined = {{0, 2}, {2, 1}, {1, 3}};
        for (int i = 0; i < joined.length; i++)
            assertEquals(1, Math.abs(groups[joined[i][0]].getPosition() - groups[joined[i][1]].getPosition()));
        assertEquals(6, groups[0].getPosition() + groups[1].getPosition() + groups[2].getPosition() + groups[3].getPosition());
    }

    @Test
    void groupingStageFitsEachGroupAroundItsMembersAndKeepsTheRestApart() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.layOutGroups(g);
        int[] parent = {-1, 0, 0, 0, -1, 4, 4};
        for (int i = 0; i < n.length; i++) {
            Rectangle2D r = bounds(g, n[i]);
            for (int j = i + 1; j < n.length; j++) {
                Rectangle2D other = bounds(g, n[j]);
                if (parent[j] == i)
                    assertTrue(r.contains(other), i + " " + r + " " + j + " " + other);
                else
                    assertTrue(!r.intersects(other), i + " " + r + " " + j + " " + other);
            }
        }
    }

    @Test
    void branchAndRingModesLayEachSetOnACircleApartAndGiveTheGraphBack() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.layOutBranches(g);
        assertEquals(8, g.nodeCount());
        assertEquals(8, g.edgeCount());
        Distance a = g.getCenter(n[1]), b = g.getCenter(n[2]), c = g.getCenter(n[3]);
        double d = 2 * (a.x * (b.y - c.y) + b.x * (c.y - a.y) + c.x * (a.y - b.y));
        Distance center = new Distance(((a.x * a.x + a.y * a.y) * (b.y - c.y) + (b.x * b.x + b.y * b.y) * (c.y - a.y) + (c.x * c.x + c.y * c.y) * (a.y - b.y)) / d,
            ((a.x * a.x + a.y * a.y) * (c.x - b.x) + (b.x * b.x + b.y * b.y) * (a.x - c.x) + (c.x * c.x + c.y * c.y) * (b.x - a.x)) / d);
        for (int i = 0; i < n.length; i++) {
            if (i <= 4)
                assertEquals(center.distanceTo(a), center.distanceTo(g.getCenter(n[i])), 1e-6, "node " + i + " off the circle");
            assertTrue(i == 0 || i > 4 || n[0].findEdge(n[i]) != null, "edge 0->" + i);
            for (int j = 0; j < i; j++)
                assertTrue(!bounds(g, n[i]).intersects(bounds(g, n[j])), i + " overlaps " + j);
        }
    }

    private static Rectangle2D bounds(DefaultGraph g, Node n) {
        return new Rectangle2D.Double(g.getNodeX(n), g.getNodeY(n), g.getNodeWidth(n), g.getNodeHeight(n));
    }

    private static Rectangle2D box(DefaultGraph g, Node[] n, int from) {
        Rectangle2D r = new Rectangle2D.Double(g.getNodeX(n[from]), g.getNodeY(n[from]), 20, 20);
        for (int i = from + 1; i < from + 4; i++)
            r.add(new Rectangle2D.Double(g.getNodeX(n[i]), g.getNodeY(n[i]), 20, 20));
        return r;
    }
}
