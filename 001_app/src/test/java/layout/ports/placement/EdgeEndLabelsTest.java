package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.EventPoint;
import app.layout2.Side;
import app.layout2.SweepItem;

/**
 * The labels at one end of an edge ({@link NodeLayout}): a label that may lie on the edge
 * straddles it, the others stand beside it, clear of the edge's thickness and of one another,
 * whether the edge leaves the node down (a column along it) or to the right (a row).
 */
class EdgeEndLabelsTest {

    @Test
    void labelsAtAnEdgeEndKeepOffTheEdgeAndEachOther() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode();
        g.getNodeBox(a).setSize(30, 30);
        g.getNodeBox(b).setSize(30, 30);
        g.getNodeBox(b).setLocation(0, 100);
        Arc edge = g.createEdge(a, b);
        EdgeDirection info = (EdgeDirection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {EdgeDirection.class}, (proxy, m, args) -> m.getName().equals("getThickness") ? 10.0
                : m.getReturnType() == boolean.class ? false : null);
        NodeEdgeInfoProvider provider = new NodeEdgeInfoProvider() {
            public EdgeDirection getEdgeInfo(Arc arc) {
                return info;
            }

            public PortInfo getNodeInfo(Node node) {
                return null;
            }
        };
        SweepItem onEdge = label(20, 8, EventPoint.OPEN, 0), right = label(16, 8, EventPoint.NOT_LEFT, 4),
            left = label(12, 6, EventPoint.NOT_RIGHT, 0), either = label(14, 6, (byte) 0, 0);
        NodeLayout end = new NodeLayout(onEdge, a, edge, g, provider, true);
        end.addToChain(right);
        end.addToChain(left);
        end.addToChain(either);
        SweepItem[] all = {onEdge, right, left, either};

        // down: a column along the edge, the edge line at x = left extent
        end.moveTo(g.getCenter(a).getX(), g.getCenter(a).getY());
        double line = end.getLeftExtent();
        assertTrue(onEdge.getX() < line && onEdge.getX() + 20 > line, "on the edge: " + onEdge.getBounds());
        assertTrue(right.getX() >= line + 5 + 4, "right of the edge, its extent apart: " + right.getBounds());
        assertTrue(left.getX() + 12 <= line - 5, "left of the edge: " + left.getBounds());
        assertTrue(either.getX() >= line + 5, "no side asked: the chain's side: " + either.getBounds());
        assertApart(all);

        // turned to the right: a row along the edge, the edge line at y = left extent; at the
        // source end the side rows are mirrored
        end.setDirection(Side.RIGHT);
        end.moveTo(g.getCenter(a).getX(), g.getCenter(a).getY());
        line = end.getLeftExtent();
        assertTrue(onEdge.getY() < line && onEdge.getY() + 8 > line, "on the edge: " + onEdge.getBounds());
        assertTrue(right.getY() + 8 <= line - 5 - 4, "above the edge: " + right.getBounds());
        assertTrue(left.getY() >= line + 5, "below the edge: " + left.getBounds());
        assertApart(all);

        assertTrue(either.getY() + 6 <= line - 5, "no side asked: the chain's side: " + either.getBounds());

        // rebuilt the other way round: the label with no side goes over to the other side
        end.setFixed(true);
        end.moveTo(g.getCenter(a).getX(), g.getCenter(a).getY());
        assertTrue(either.getY() >= end.getLeftExtent() + 5, "other side: " + either.getBounds());
        assertApart(all);
    }

    private static SweepItem label(double w, double h, byte flags, double extent) {
        SweepItem item = new SweepItem(w, h);
        EventPoint p = new EventPoint((byte) 1, (byte) (flags | EventPoint.AT_SOURCE));
        p.setExtent(extent);
        item.setEventPoint(p);
        return item;
    }

    private static void assertApart(SweepItem[] items) {
        for (int i = 0; i < items.length; i++)
            for (int j = i + 1; j < items.length; j++) {
                Rect p = items[i].getBounds(), q = items[j].getBounds();
                assertFalse(p.getX() < q.getMaxX() && q.getX() < p.getMaxX() && p.getY() < q.getMaxY()
                    && q.getY() < p.getMaxY(), "overlap: " + p + " " + q);
            }
    }
}
