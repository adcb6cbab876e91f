package app.layout.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;

class ChannelRoutingTest {

    /** A 3 x 3 grid of nodes, each node joined to every other: the routes must go round the nodes between. */
    @Test
    void everyRouteIsAxisParallelAndCrossesNoNode() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
            g.getNodeBox(n[i]).setLocation(100 * (i % 3), 90 * (i / 3));
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                g.createEdge(n[i], n[j]);
        new RoutingFlags().doLayout(g);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            Distance[] route = (Distance[]) g.getEdgeFullPoints(e.arc()).toArray(new Distance[0]);
            assertTrue(g.getNodeBounds(e.arc().getSource()).contains(route[0].getX(), route[0].getY()));
            for (int k = 1; k < route.length; k++) {
                Distance a = route[k - 1], b = route[k];
                assertTrue(a.getX() == b.getX() || a.getY() == b.getY(), e.arc() + ": " + a + " " + b);
                for (NodeIterator v = g.nodes(); v.hasCurrent(); v.next()) {
                    Rect r = g.getNodeBounds(v.node());
                    assertFalse(Math.max(a.getX(), b.getX()) > r.getX() && Math.min(a.getX(), b.getX()) < r.getMaxX()
                        && Math.max(a.getY(), b.getY()) > r.getY() && Math.min(a.getY(), b.getY()) < r.getMaxY(),
                        e.arc() + ": " + a + " " + b + " through " + r);
                }
            }
            assertTrue(g.getNodeBounds(e.arc().getTarget()).contains(route[route.length - 1]));
        }
    }

    /** In mode 1 only the edge marked under the router's key is routed; the other keeps its straight line. */
    @Test
    void modeOneRoutesOnlyTheMarkedEdges() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[3];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
            g.getNodeBox(n[i]).setLocation(100 * i, 100 * i);
        }
        Arc marked = g.createEdge(n[0], n[2]), other = g.createEdge(n[0], n[1]);
        RoutingFlags router = new RoutingFlags();
        CapacityMap selection = g.newCapacityMap();
        selection.setBool(marked, true);
        g.setAttribute(router.getKey(), selection);
        router.setMode((byte) 1);
        router.doLayout(g);
        assertEquals(2, g.getEdgeFullPoints(other).size());
        assertTrue(g.getEdgeFullPoints(marked).size() > 2);
    }
}
