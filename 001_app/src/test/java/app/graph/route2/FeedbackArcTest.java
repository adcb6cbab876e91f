package app.graph.route2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.config.IntMaps;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.NodeLayout;
import app.layout2.routing.LayoutKeys;

class FeedbackArcTest {

    @Test
    void theCyclicGraphIsLaidOutInLayersAndKeepsItsArcsWithTheClosingArcsRoutedAround() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = FeedbackArcExample.graph(g);
        PartitionContext context = FeedbackArcExample.layOut(g);

        // the helper nodes and arcs are gone, every original arc is back
        assertEquals(6, g.nodeCount());
        assertEquals(7, g.arcCount());
        int up = 0;
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            Arc arc = e.arc();
            double from = g.getNodeBox(arc.getSource()).getY(), to = g.getNodeBox(arc.getTarget()).getY();
            assertTrue(from != to, "arc " + arc + " within a layer");
            if (to < from) {
                up++;
                // a closing arc runs beside the nodes between its ends, not through them
                RouteQuery route = g.getEdgeRoute(arc);
                assertTrue(route.size() > 2, "route " + route);
                assertTrue(context.getResult().getBool(arc));
            }
        }
        // one arc closes each of the two cycles
        assertEquals(2, up);
    }

    @Test
    void aGroupIsFittedAroundItsOwnNodesOnly() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = FeedbackArcExample.graph(g);
        // a group holding nodes 3 and 4
        Node group = g.createNode();
        g.getNodeBox(group).setSize(30, 20);
        CapacityMap ids = IntMaps.newMapView(), parents = IntMaps.newMapView(), isGroup = IntMaps.newMapView();
        for (Node v : g.getNodeArray())
            ids.set(v, v);
        parents.set(n[3], group);
        parents.set(n[4], group);
        isGroup.setBool(group, true);
        g.setAttribute(LayoutKeys.NODE_ID, ids);
        g.setAttribute(LayoutKeys.PARENT_ID, parents);
        g.setAttribute(LayoutKeys.GROUP_NODE_KEY, isGroup);
        FeedbackArcExample.layOut(g);

        NodeLayout a = g.getNodeBox(n[3]), b = g.getNodeBox(n[4]), box = g.getNodeBox(group);
        // the nodes' box widened by the margin of 15 on each side
        double left = Math.min(a.getX(), b.getX()), top = Math.min(a.getY(), b.getY());
        double right = Math.max(a.getX() + a.getWidth(), b.getX() + b.getWidth());
        double bottom = Math.max(a.getY() + a.getHeight(), b.getY() + b.getHeight());
        assertEquals(left - 15, box.getX(), 1e-9);
        assertEquals(top - 15, box.getY(), 1e-9);
        assertEquals(right - left + 30, box.getWidth(), 1e-9);
        assertEquals(bottom - top + 30, box.getHeight(), 1e-9);
    }
}
