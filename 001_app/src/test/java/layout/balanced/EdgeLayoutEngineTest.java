package layout.balanced;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;

/**
 * The edge stage of the layered layout ({@link EdgeLayoutEngine}), run around the node placement
 * as the layered layouter would: compact mode, every arc on its own track between two layers,
 * side ports through proxies, arcs within a layer below it, self-loops around their node, edge
 * groups sharing a stretch.
 */
class EdgeLayoutEngineTest {

    private static DefaultGraph graph;
    private static IntMap layers;

    /**
     * Nodes of 40 by 20 in the given layers, 40 apart, at the given x.
     */
    private static Node[] nodes(int[] layer, double[] x) {
        graph = new DefaultGraph();
        layers = graph.createIntMap();
        Node[] n = new Node[layer.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = graph.createNode();
            graph.getNodeBox(n[i]).setSize(40, 20);
            graph.getNodeBox(n[i]).setLocation(x[i], layer[i] * 40);
            layers.setInt(n[i], layer[i]);
        }
        return n;
    }

    private static Bundle[] rows(int count) {
        Bundle[] rows = new Bundle[count];
        for (int i = 0; i < count; i++)
            rows[i] = new Bundle();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            rows[layers.getInt(it.node())].add(it.node());
        return rows;
    }

    private static EdgeLayoutEngine engine() {
        EdgeLayoutEngine engine = new EdgeLayoutEngine(graph, layers, graph.createIntMap(), graph.createCapacityMap(), new EdgeList());
        engine.setSpacing(10);
        engine.setNodeSpacing(20);
        engine.setEdgeSpacing(10);
        engine.setCompact(true);
        return engine;
    }

    private static void assertOrthogonal(RouteQuery route) {
        for (int k = 0; k + 1 < route.length(); k++) {
            Distance p = route.getPoint(k), q = route.getPoint(k + 1);
            assertTrue(p.x == q.x || p.y == q.y, "segment " + k + " of " + route);
        }
    }

    /**
     * A stand-in for the node placer: each layer's nodes left to right in their order, 20 apart.
     */
    private static void place(Bundle[] rows) {
        for (int r = 0; r < rows.length; r++) {
            double x = 0;
            for (NodeIterator it = rows[r].nodes(); it.hasCurrent(); it.next()) {
                graph.getNodeBox(it.node()).setLocation(x, r * 40);
                x += graph.getNodeWidth(it.node()) + 20;
            }
        }
    }

    @Test
    void compactLayoutPutsEveryArcOnTracksAndSpreadsItsEnds() {
        Node[] n = nodes(new int[] {0, 1, 1, 2, 1}, new double[] {0, 0, 0, 0, 0});
        int[][] ends = {{0, 1}, {0, 2}, {0, 4}, {1, 3}, {2, 3}, {4, 3}, {1, 4}, {1, 2}, {3, 3}};
        Arc[] arcs = new Arc[ends.length];
        for (int i = 0; i < ends.length; i++)
            arcs[i] = graph.createEdge(n[ends[i][0]], n[ends[i][1]]);
        // 0 -> 4 leaves east, 0 -> 1 enters west: side ports, through proxies in the layers
        CapacityMap sources = graph.createCapacityMap(), targets = graph.createCapacityMap();
        sources.set(arcs[2], PortConstraint.of((byte) 4));
        targets.set(arcs[0], PortConstraint.of((byte) 8));
        graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, sources);
        graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, targets);
        EdgeLayoutEngine engine = engine();
        engine.resetEdgeEnds();
        Bundle[] rows = rows(3);
        engine.layoutPaths(rows);
        engine.routeEdges(3);
        rows = engine.layoutGraph(rows);
        place(rows);
        engine.performLayout(rows);
        engine.dispose();

        assertEquals(5, graph.nodeCount(), "the proxies are gone");
        Set ends0 = new HashSet();
        for (int i = 0; i < arcs.length; i++) {
            RouteQuery route = graph.getEdgeRoute(arcs[i]);
            assertOrthogonal(route);
            Node s = arcs[i].getSource(), t = arcs[i].getTarget();
            Distance first = route.firstPoint(), last = route.lastPoint();
            if (s == t || i == 2)
                continue;
            // every other arc leaves its source's bottom side, inside it, and no two at one point
            assertEquals(graph.getNodeY(s) + 20, first.y, 1e-9, "leaves the bottom: " + route);
            assertTrue(graph.getNodeX(s) < first.x && first.x < graph.getNodeX(s) + 40, "inside the side: " + route);
            assertTrue(ends0.add(first), "one end a point: " + route);
            if (layers.getInt(s) != layers.getInt(t) && i != 0) {
                // an arc down a layer enters its target's top side, on a track between the layers
                assertEquals(graph.getNodeY(t), last.y, 1e-9, "enters the top: " + route);
                if (route.length() == 4)
                    assertTrue(graph.getNodeY(s) + 20 < route.getPoint(1).y && route.getPoint(1).y < graph.getNodeY(t), "" + route);
            } else if (i != 0)
                // an arc within a layer runs below it and back up into its target
                assertTrue(route.getPoint(1).y > graph.getNodeY(s) + 20 && last.y == graph.getNodeY(t) + 20, "" + route);
        }
        RouteQuery east = graph.getEdgeRoute(arcs[2]), west = graph.getEdgeRoute(arcs[0]);
        assertEquals(graph.getNodeX(n[0]) + 40, east.firstPoint().x, 1e-9, "leaves the east side: " + east);
        assertEquals(graph.getNodeX(n[1]), west.lastPoint().x, 1e-9, "enters the west side: " + west);
        // the arc within the layer that spans node 2 runs deeper and leaves further from its target
        RouteQuery outer = graph.getEdgeRoute(arcs[6]), inner = graph.getEdgeRoute(arcs[7]);
        assertTrue(outer.getPoint(1).y > inner.getPoint(1).y && outer.firstPoint().x < inner.firstPoint().x, outer + " around " + inner);
        // the tracks of two arcs between one pair of layers never overlap
        for (int i = 0; i < arcs.length; i++)
            for (int j = 0; j < i; j++) {
                RouteQuery a = graph.getEdgeRoute(arcs[i]), b = graph.getEdgeRoute(arcs[j]);
                if (a.length() == 4 && b.length() == 4 && a.getPoint(1).y == b.getPoint(1).y
                    && arcs[i].getSource() != arcs[i].getTarget() && arcs[j].getSource() != arcs[j].getTarget())
                    assertTrue(Math.max(a.getPoint(1).x, a.getPoint(2).x) < Math.min(b.getPoint(1).x, b.getPoint(2).x)
                        || Math.max(b.getPoint(1).x, b.getPoint(2).x) < Math.min(a.getPoint(1).x, a.getPoint(2).x), a + " and " + b);
            }
        // the self-loop goes around its node, both ends on its border
        RouteQuery loop = graph.getEdgeRoute(arcs[8]);
        assertTrue(loop.length() > 2 && graph.getNodeBounds(n[3]).contains(loop.firstPoint().x, loop.firstPoint().y)
            && graph.getNodeBounds(n[3]).contains(loop.lastPoint().x, loop.lastPoint().y), "" + loop);
    }

    @Test
    void groupedArcsShareTheirFirstStretch() {
        Node[] n = nodes(new int[] {0, 1, 1, 1}, new double[] {0, 0, 70, 140});
        Arc[] arcs = {graph.createEdge(n[0], n[1]), graph.createEdge(n[0], n[2]), graph.createEdge(n[0], n[3])};
        CapacityMap groups = graph.createCapacityMap();
        groups.set(arcs[0], "g");
        groups.set(arcs[1], "g");
        graph.setAttribute(LayoutKeys.SOURCE_LAYER_KEY, groups);
        EdgeLayoutEngine engine = engine();
        engine.resetEdgeEnds();
        int count = engine.applyCompound(2);
        assertEquals(3, count, "a group layer below the first");
        Bundle[] rows = rows(count);
        // the group layer's nodes (the group's and the ungrouped arc's) in place, the targets a layer lower
        int k = 0;
        for (NodeIterator it = rows[1].nodes(); it.hasCurrent(); it.next())
            graph.getNodeBox(it.node()).setLocation(20 + 70 * k++, 40);
        for (NodeIterator it = rows[2].nodes(); it.hasCurrent(); it.next())
            graph.getNodeBox(it.node()).setLocation(graph.getNodeX(it.node()), 80);
        engine.routeEdges(count);
        rows = engine.layoutGraph(rows);
        engine.performLayout(rows);
        engine.finishCompound();
        engine.dispose();

        assertEquals(4, graph.nodeCount(), "the group layer's nodes are gone");
        RouteQuery a = graph.getEdgeRoute(arcs[0]), b = graph.getEdgeRoute(arcs[1]), c = graph.getEdgeRoute(arcs[2]);
        for (int p = 0; p < 3; p++)
            assertEquals(a.getPoint(p), b.getPoint(p), "shared stretch: " + a + " / " + b);
        assertNotEquals(a.firstPoint(), c.firstPoint(), "the ungrouped arc leaves on its own");
        for (int i = 0; i < arcs.length; i++) {
            RouteQuery route = graph.getEdgeRoute(arcs[i]);
            assertOrthogonal(route);
            assertEquals(graph.getNodeY(arcs[i].getTarget()), route.lastPoint().y, 1e-9);
        }
    }

    @Test
    void aReversedArcTakesItsSourceConstraintToItsTargetWhenOnlySourcesHaveConstraints() {
        Node[] n = nodes(new int[] {0, 1}, new double[] {0, 0});
        Arc arc = graph.createEdge(n[0], n[1]);
        CapacityMap sources = graph.createCapacityMap();
        PortConstraint east = PortConstraint.of((byte) 4);
        sources.set(arc, east);
        graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, sources);
        EdgeLayoutEngine engine = engine();
        assertEquals(2, engine.refreshEdges(2, new NodeList(arc)));
        assertEquals(east, engine.targetLabelOf(arc));
        assertEquals(null, engine.sourceLabelOf(arc));
        engine.dispose();
    }
}
