package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;
import app.layout2.EdgeRouter2;
import app.layout2.LayoutKeys;
import app.layout2.PortsExample;
import app.layout2.Router;

/**
 * Ports and labels: the port candidates of a node go to its edge ends as their costs and
 * capacities allow, an end's own candidates first, the ends of a port group to one; the partitioned
 * layout's finalizer routes the arc between the partitions orthogonally around the nodes.
 */
class PortsJobTest {

    @Test
    void edgeEndsTakeTheCheapestCandidatesTheirCapacityLeaves() {
        DefaultGraph g = PortsExample.hub();
        Arc[] e = g.getArcArray();
        new EdgeRouter2().doLayout(g);
        assertEquals(new Distance(0, -20), g.getEdgeSourcePoint(e[0]));
        assertEquals(new Distance(30, 0), g.getEdgeSourcePoint(e[1]));
        assertEquals(new Distance(30, 0), g.getEdgeSourcePoint(e[2]));

        g = PortsExample.hub();
        e = g.getArcArray();
        CapacityMap own = g.newCapacityMap();
        own.set(e[2], Arrays.asList(Router.of(0, 20, 2, 0)));
        g.setAttribute(Router.ROUTE_KEY, own);
        new EdgeRouter2().doLayout(g);
        assertEquals(new Distance(0, 20), g.getEdgeSourcePoint(e[2]));

        // ends in one port group share the candidate one of them took
        g = PortsExample.hub();
        e = g.getArcArray();
        CapacityMap groups = g.newCapacityMap();
        groups.set(e[0], "up");
        groups.set(e[2], "up");
        g.setAttribute(LayoutKeys.SOURCE_PORTS, groups);
        new EdgeRouter2().doLayout(g);
        assertEquals(new Distance(0, -20), g.getEdgeSourcePoint(e[2]));
    }

    @Test
    void finalizerRoutesTheArcBetweenPartitionsAroundTheNodes() {
        DefaultGraph g = PortsExample.partitioned();
        assertEquals(6, g.nodeCount());
        for (ArcIterator a = g.edges(); a.hasCurrent(); a.next()) {
            if (a.edge().getSource().getIndex() != 2 || a.edge().getTarget().getIndex() != 3)
                continue;
            RouteQuery route = g.getEdgeRoute(a.edge());
            for (int k = 0; k + 1 < route.length(); k++) {
                Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                assertTrue(p.x == q.x || p.y == q.y, "orthogonal: " + route);
                for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
                    if (n.node() != a.edge().getSource() && n.node() != a.edge().getTarget())
                        assertFalse(DoubleRect.intersects(g.getNodeBounds(n.node()), new SweepInput(p, q), 1e-6), "through node " + n.node().getIndex());
            }
            return;
        }
        throw new AssertionError("no arc 2 -> 3");
    }
}
