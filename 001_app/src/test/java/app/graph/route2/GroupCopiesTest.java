package app.graph.route2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.DefaultGraph;

class GroupCopiesTest {

    /** The index of the first route point on the box's border or inside it, -1 for none. */
    private static int pointOn(RouteQuery route, Rect box) {
        for (int i = 0; i < route.size(); i++) {
            Distance p = route.getPoint(i);
            if (p.getX() >= box.getX() && p.getX() <= box.getMaxX() && p.getY() >= box.getY() && p.getY() <= box.getMaxY())
                return i;
        }
        return -1;
    }

    @Test
    void anArcBetweenGroupsLeavesThroughTheBottomCopyAndEntersThroughTheTopCopyWhichAreGoneAfterwards() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = GroupCopiesExample.graph(g);
        Rect[] copies = GroupCopiesExample.layOut(g);

        assertEquals(5, g.nodeCount());
        assertEquals(2, g.arcCount());
        Arc crossing = n[1].findOutEdge(n[4]);
        RouteQuery route = g.getEdgeRoute(crossing);
        int leaving = pointOn(route, copies[1]);
        int entering = pointOn(route, copies[2]);
        assertTrue(leaving > 0 && entering > leaving, "route " + route);
        assertEquals(-1, pointOn(g.getEdgeRoute(n[1].findOutEdge(n[2])), copies[1]));
    }

    @Test
    void anArcClimbsThroughTheBottomCopiesOfEveryGroupItLeavesUpToTheGroupItSharesWithItsTarget() {
        // group 0 holds group 1 (holding node 2) and node 3; node 4 lies outside both
        DefaultGraph g = new DefaultGraph();
        Node[] n = GroupCopiesExample.graph(g, new int[] {-1, 0, 1, 0, -1}, new int[][] {{2, 4}, {2, 3}});
        Rect[] copies = GroupCopiesExample.layOut(g);
        Rect bottomOf0 = copies[1], bottomOf1 = copies[3];

        RouteQuery out = g.getEdgeRoute(n[2].findOutEdge(n[4]));
        int inner = pointOn(out, bottomOf1);
        int outer = pointOn(out, bottomOf0);
        assertTrue(inner > 0 && outer > inner, "route " + out);
        RouteQuery within = g.getEdgeRoute(n[2].findOutEdge(n[3]));
        assertTrue(pointOn(within, bottomOf1) > 0, "route " + within);
        assertEquals(-1, pointOn(within, bottomOf0), "route " + within);
    }

    @Test
    void aShapeSetOnFreshBoundsGivesThemItsBorderInsteadOfWideningThePlaceholders() {
        EdgeBounds bounds = new EdgeBounds();
        bounds.setFromShape(new DoubleRect(10, 60, 30, 40));
        assertTrue(bounds.isInitialized());
        // the shape's lines are widened by half a unit across
        assertEquals(9.5, bounds.getLeft());
        assertEquals(19.5, bounds.getTop());
    }

    @Test
    void boundsSetFromARectangleAloneAreMovedByTranslate() {
        EdgeBounds bounds = new EdgeBounds();
        bounds.setRect(10, 20, 30, 40);
        bounds.translate(5, 5);
        assertEquals(15, bounds.getLeft());
        assertEquals(25, bounds.getTop());
    }
}
