package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;

/**
 * Post-processing layout which walks the points of each selected edge and
 * moves every bend point that shares neither the x nor the y coordinate with
 * its neighbour, so that the polyline becomes orthogonal.
 * 
 */
class AlignmentLayout extends RoutingFlags {

    private AlignmentLayout() {
    }

    public void doLayout(LayoutGraph g) {
        super.doLayout(g);

        // May be null when no attribute is registered under getKey(). In that case, for any mode
        // other than 0, no edge is straightened.
        Attributes direction = g.getAttributes(getKey());
        for (ArcIterator i = g.getArcs(); i.hasCurrent(); i.next()) {
            Arc arc = i.getNode();
            // mode 0 handles every edge, otherwise only the marked ones
            if (getMode() == 0
                    || ((direction != null) && direction.getBool(arc))) {
                straightenEdge(g, arc);
            }
        }
    }

    /**
     * True when the two points lie on a common horizontal or vertical line. This uses exact double
     * equality.
     */
    private static boolean sharesCoordinate(Distance pd, Distance ppd) {
        return ((pd.getX() == ppd.getX()) || (pd.getY() == ppd.getY()));
    }

    private static void straightenEdge(LayoutGraph g, Arc edge) {
        boolean changed = false;
        // The full point list includes the end points. It is written back only when at least one
        // point was replaced.
        EdgeList points = g.getEdgeFullPoints(edge);
        Slot i = points.firstSlot();
        while (i.getPrev() != null) {
            Distance pd = (Distance) i.getValue();
            Distance ppd = (Distance) i.getPrev().getValue();

            // A pair sharing neither x nor y would form a diagonal piece, so the preceding point
            // is replaced by a bend point.
            if (!sharesCoordinate(pd, ppd)) { // some points can be neither the same x nor y
                Distance newp = bendPoint(pd, ppd);
                i.getPrev().setValue(newp);
                changed = true;
            } // move the bend point to make the polyline line aligned
            i = i.getPrev();
        }

        if (changed)
            g.setEdgePointList(edge, points);
    }

    /*
     * this function is used to obtain a bend point that is aligned
     * vertically with one node and horizontally with the other. an implicit
     * assumption is that it is only called when ppd is neither the same x
     * nor y with pd.
     */
    private static Distance bendPoint(Distance pd, Distance ppd) {
        Distance newp;
        // The new point keeps pd's x when the x gap is the smaller one. For pd (10,0) and ppd
        // (12,30), the result is (10,30).
        if (Math.abs(pd.getX() - ppd.getX()) < Math.abs(pd.getY() - ppd.getY())) {
            newp = new Distance(pd.getX(), ppd.getY());
        } else {
            newp = new Distance(ppd.getX(), pd.getY());
        }
        return newp;
    }
}
