package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import mirira.LayerList;

/**
 * The layered layout's long arcs ({@link EdgeRouter}): an arc spanning several layers is
 * split into a chain of bend nodes, one per layer between its ends; once the bend nodes are placed,
 * the chain folds back into the arc's bends and the bend nodes go.
 */
class LongEdgeRoutingTest {

    @Test
    void longArcBecomesBendNodeChainAndFoldsBackIntoBends() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.getNodeBox(a).setSize(30, 30);
        g.getNodeBox(b).setSize(30, 30);
        g.getNodeBox(b).setLocation(0, 300);
        g.getNodeBox(c).setSize(30, 30);
        g.getNodeBox(c).setLocation(100, 100);
        Arc longArc = g.createEdge(a, b), shortArc = g.createEdge(a, c);
        LayerList rows = new LayerList(null);
        for (int i = 0; i < 4; i++)
            rows.insert(Row.MODE_NODE, i);
        Map nodeInfo = new HashMap(), edgeInfo = new HashMap();
        nodeInfo.put(a, node((byte) 0, null, rows.get(0)));
        nodeInfo.put(c, node((byte) 0, null, rows.get(1)));
        nodeInfo.put(b, node((byte) 0, null, rows.get(3)));
        // the input graph's arc the long arc stands for
        DefaultGraph input = new DefaultGraph();
        Arc original = input.createEdge(input.createNode(), input.createNode());
        edgeInfo.put(longArc, direction(original));
        edgeInfo.put(shortArc, direction(shortArc));
        NodeEdgeInfoProvider info = new NodeEdgeInfoProvider() {
            public EdgeDirection getEdgeInfo(Arc arc) {
                return (EdgeDirection) edgeInfo.get(arc);
            }

            public PortInfo getNodeInfo(Node node) {
                return (PortInfo) nodeInfo.get(node);
            }
        };
        List bendNodes = new ArrayList();
        BendFactory factory = new BendFactory() {
            public Node createDummy(Row row, Arc arc, Layer preferred) {
                Node d = g.createNode();
                g.getNodeBox(d).setSize(1, 1);
                nodeInfo.put(d, node((byte) 1, arc, row));
                row.addNode(d);
                bendNodes.add(d);
                return d;
            }

            public Arc connect(Node source, Node target, Arc original, boolean atSource, boolean atTarget) {
                Arc piece = g.createEdge(source, target);
                edgeInfo.put(piece, edgeInfo.get(original));
                return piece;
            }

            public void markSameLayerEdge(Arc arc) {
                throw new AssertionError("the long-arc router marks no same-layer arc");
            }

            public void clearPortConstraints(Arc arc) {
                throw new AssertionError("the long-arc router sets no port constraint");
            }

            public void setPortConstraint(Arc arc, boolean atSource, app.layout2.PortConstraint constraint) {
                throw new AssertionError("the long-arc router sets no port constraint");
            }
        };
        EdgeRouter router = new EdgeRouter();

        router.routeLongEdges(g, rows, info, factory);
        assertEquals(2, bendNodes.size(), "one bend node in each of the layers 1 and 2");
        assertEquals(rows.get(1), ((AbstractLayoutNode) nodeInfo.get(bendNodes.get(0))).ownerLayer);
        assertEquals(rows.get(2), ((AbstractLayoutNode) nodeInfo.get(bendNodes.get(1))).ownerLayer);
        Node first = (Node) bendNodes.get(0), second = (Node) bendNodes.get(1);
        assertEquals(a, first.getFirstIn().getSource());
        assertEquals(second, first.getFirstOut().getTarget());
        assertEquals(b, second.getFirstOut().getTarget());
        assertNull(router.routeEdgeSegments(g, shortArc, rows, info, factory, true), "an arc to the next layer stays");

        g.setCenter(first, 60, 110);
        g.setCenter(second, 60, 210);
        IntMap room = g.newIntMap();
        room.setDouble(first, 50);
        router.routeBendedEdges(g, info, new MiriRaContext(input, room));
        assertEquals(3, g.nodeCount(), "the bend nodes are gone");
        assertEquals("[(60.0, 110.0), (60.0, 110.0), (60.0, 210.0), (60.0, 210.0)]", points(g, longArc),
            "the bends: where the chain enters and leaves each bend node, in order");
        assertEquals("[]", points(g, shortArc));
        assertEquals("[(60.0, 100.0), (60.0, 120.0)]", points(input, original),
            "the input arc: two bends half the room beyond 30 above and below the bend node keeping 50");
    }

    private static String points(DefaultGraph g, Arc arc) {
        List list = new ArrayList();
        for (int i = 0; i < g.getEdgePoints(arc).pointCount(); i++)
            list.add("(" + g.getEdgePoints(arc).getPoint(i).x + ", " + g.getEdgePoints(arc).getPoint(i).y + ")");
        return list.toString();
    }

    private static AbstractLayoutNode node(byte kind, Arc arc, Row row) {
        AbstractLayoutNode n = new AbstractLayoutNode(null, null) {
            public byte getKind() {
                return kind;
            }

            public Arc getArc() {
                return arc;
            }
        };
        n.setLayer(row);
        return n;
    }

    private static EdgeDirection direction(Arc arc) {
        return (EdgeDirection) Proxy.newProxyInstance(LongEdgeRoutingTest.class.getClassLoader(),
            new Class[] {EdgeDirection.class}, (proxy, m, args) -> m.getName().equals("getOriginalEdge") ? arc
                : m.getReturnType() == boolean.class ? false : null);
    }
}
