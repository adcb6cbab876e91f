package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.PortConstraint;
import app.layout2.Spacing;
import app.partition.Flags;
import mirira.LayerList;

/**
 * Orthogonal routing of the edges within one layer ({@link SameLayerEdgeRouter}): they are
 * taken out of the graph while the layers are placed, then each gets a lane above its layer, the
 * shorter one nearer the nodes, and runs up from its source's port, across and down to its
 * target's; afterwards they come back into the graph.
 */
class SameLayerEdgeRoutingTest {

    @Test
    void sameLayerEdgesGetNestedOrthogonalLanesAboveTheirLayer() {
        DefaultGraph g = new DefaultGraph();
        LayerList rows = new LayerList(null);
        Row row = rows.insert(Row.MODE_NODE, 0);
        Layer layer = new Layer();
        IntMap nodeInfo = g.newIntMap();
        CapacityMap edgeInfo = g.newCapacityMap();
        Node[] nodes = new Node[3];
        for (int i = 0; i < 3; i++) {
            nodes[i] = g.createNode();
            g.getNodeBox(nodes[i]).setSize(30, 30);
            g.setCenter(nodes[i], 15 + 100 * i, 15);
            NodeInfo n = new NodeInfo(null, layer, null, Spacing.EMPTY);
            n.setLayer(row);
            n.setIndex(i);
            nodeInfo.set(nodes[i], n);
            row.addNode(nodes[i]);
        }
        Arc near = g.createEdge(nodes[0], nodes[1]), far = g.createEdge(nodes[0], nodes[2]);
        for (Arc arc : new Arc[] {near, far}) {
            // both ends on the top side of their nodes
            g.getEdgePoints(arc).setSourcePoint(new Distance(0, -15));
            g.getEdgePoints(arc).setTargetPoint(new Distance(0, -15));
            edgeInfo.set(arc, routedAbove());
            ((NodeInfo) nodeInfo.get(arc.source())).addEdge(arc);
            ((NodeInfo) nodeInfo.get(arc.target())).addEdge(arc);
        }
        NodeEdgeInfoProvider info = new InfoLookupProvider(nodeInfo, edgeInfo);
        List marked = new ArrayList();
        BendFactory collector = new BendFactory() {
            public Node createDummy(Row r, Arc arc, Layer preferred) {
                throw new AssertionError();
            }

            public Arc connect(Node source, Node target, Arc original, boolean atSource, boolean atTarget) {
                throw new AssertionError();
            }

            public void markSameLayerEdge(Arc arc) {
                marked.add(arc);
            }

            public void clearPortConstraints(Arc arc) {
                throw new AssertionError();
            }

            public void setPortConstraint(Arc arc, boolean atSource, PortConstraint constraint) {
                throw new AssertionError();
            }
        };
        GridPlacer grid = new GridPlacer(0);
        SameLayerEdgeRouter router = new SameLayerEdgeRouter(info, collector, grid, LabelMath.forGraph(g), null);

        router.routeSameLayerEdges(g);
        assertEquals(List.of(near, far), marked);
        assertFalse(g.containsArc(near) || g.containsArc(far), "taken out while the layers are placed");

        SweepLine lanes = new SweepLine(grid, Flags.of(g));
        router.assignEdgePositions(g, lanes, row, info, true, 0);
        lanes.sweep();
        router.assignEdgeSegments(g, lanes, row, info, true, 0);
        // the ports stand at y 0; 15 (the last segment's least length) above them is the first lane,
        // the longer edge's lane keeps the edges' least distance 10 beyond it
        assertEquals("[(15.0, -15.0), (115.0, -15.0)]", points(g, near));
        assertEquals("[(15.0, -25.0), (215.0, -25.0)]", points(g, far));

        router.removeRegisteredEdges(g);
        assertTrue(g.containsArc(near) && g.containsArc(far), "back in the graph");
    }

    @Test
    void aStraightEdgeInABundleLeavesTheLaterEdgesRouted() {
        DefaultGraph g = new DefaultGraph();
        IntMap nodeInfo = g.newIntMap();
        CapacityMap edgeInfo = g.newCapacityMap();
        Node first = g.createNode(), second = g.createNode();
        g.getNodeBox(first).setSize(30, 30);
        g.getNodeBox(second).setSize(30, 30);
        g.setCenter(first, 15, 15);
        g.setCenter(second, 115, 15);
        for (Node n : new Node[] {first, second})
            nodeInfo.set(n, new NodeInfo(null, new Layer(), null, Spacing.EMPTY));
        Arc straight = g.createEdge(first, second), bent = g.createEdge(first, second);
        g.getEdgePoints(straight).setSourcePoint(new Distance(0, 0));
        g.getEdgePoints(straight).setTargetPoint(new Distance(0, 0));
        g.getEdgePoints(bent).setSourcePoint(new Distance(0, -10));
        g.getEdgePoints(bent).setTargetPoint(new Distance(0, 10));
        edgeInfo.set(straight, routedAbove());
        edgeInfo.set(bent, routedAbove());
        NodeEdgeInfoProvider info = new InfoLookupProvider(nodeInfo, edgeInfo);
        SameLayerEdgeRouter router = new SameLayerEdgeRouter(info, null, new GridPlacer(0), null, null);

        router.computeBundleBounds(g, info, first, second, List.of(straight, bent), 0);
        assertEquals(0, g.getEdgePoints(straight).pointCount());
        assertTrue(g.getEdgePoints(bent).pointCount() > 0, points(g, bent));
    }

    private static String points(DefaultGraph g, Arc arc) {
        List list = new ArrayList();
        for (int i = 0; i < g.getEdgePoints(arc).pointCount(); i++)
            list.add("(" + g.getEdgePoints(arc).getPoint(i).x + ", " + g.getEdgePoints(arc).getPoint(i).y + ")");
        return list.toString();
    }

    /** An edge of type 0 routed above its layer, orthogonal (routing mode 0). */
    private static EdgeDirection routedAbove() {
        RoutingSettings routing = new RoutingSettings();
        routing.resetStyle(true);
        return (EdgeDirection) Proxy.newProxyInstance(SameLayerEdgeRoutingTest.class.getClassLoader(),
            new Class[] {EdgeDirection.class}, (proxy, m, args) -> switch (m.getName()) {
                case "getType" -> (byte) 0;
                case "isRouted" -> true;
                case "getRoutingSettings" -> routing;
                case "getThickness" -> 0.0;
                default -> m.getReturnType() == boolean.class ? false : null;
            });
    }
}
