/*
 * Orders LayoutEntry items by the gap along one axis between their node's bounds and a fixed
 * point. The horizontal flag selects x or y. Any box that spans the point's coordinate gets gap 0,
 * so such boxes compare as equal.
 */
package mirira;

import java.util.Comparator;

import app.config.ArraySorter;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.Rect;

class ProximityComparator implements Comparator {
    private final Distance point;
    private final LayoutGraph graph;
    private final boolean horizontal;

    ProximityComparator(Distance anchor, LayoutGraph g, boolean horizontal) {
        point = anchor;
        graph = g;
        this.horizontal = horizontal;
    }

    public int compare(Object o1, Object o2) {
        LayoutEntry i1 = (LayoutEntry) o1;
        LayoutEntry i2 = (LayoutEntry) o2;
        Rect rect1 = graph.getNodeBounds(LayoutEntry.nodeOf(i1));
        Rect rect2 = graph.getNodeBounds(LayoutEntry.nodeOf(i2));
        double dist1 = distanceFromPoint(rect1);
        double dist2 = distanceFromPoint(rect2);
        // Node bounds are looked up on each comparison, so positions changing while sorting change
        // the result.
        return ArraySorter.compare(dist1, dist2);
    }

    /**
     * Example, horizontal with point x=100: a box from 20 to 50 ends before it, so the gap is 50.
     * A box from 90 to 130 covers it, so the gap is 0. A box from 120 to 150 gives 20.
     */
    private double distanceFromPoint(Rect r) {
        Distance p0 = new Distance(r.getX(), r.getY());
        Distance p1 = new Distance(r.getX() + r.getWidth(), r.getY() + r.getHeight());
        if (horizontal) {
            double distance = 0d;
            if (p1.getX() < point.getX()) {
                distance += Math.abs(point.getX() - p1.getX());
                return distance;
            }
            if (p0.getX() > point.getX()) {
                distance += Math.abs(point.getX() - p0.getX());
            }
            return distance;
        } else {
            double distance = 0d;
            if (p1.getY() < point.getY()) {
                distance += Math.abs(point.getY() - p1.getY());
                return distance;
            }
            if (p0.getY() > point.getY()) {
                distance += Math.abs(point.getY() - p0.getY());
            }
            return distance;
        }
    }
}
