package app.graph.route2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.layout2.DefaultGraph;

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
}
