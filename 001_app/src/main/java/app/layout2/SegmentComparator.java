package app.layout2;

import java.util.Comparator;

import app.graph.Attributes;
import app.config.ArraySorter;
import app.geom.Distance;
import app.geom.Rect;

/**
 * Orders points by the side of the bounds they lie on and then by their
 * position along that side.
 */
class SegmentComparator implements Comparator {
    private final Rect graph;
    private final Attributes positions;

    SegmentComparator(Rect graph, Attributes positions) {
        this.graph = graph;
        this.positions = positions;
    }

    /**
     * Sides are compared by their numeric code first, so all points on one side come before those
     * on a higher side code.
     */
    public int compare(Object o1, Object o2) {
        Distance p1 = (Distance)positions.get(o1);
        Distance p2 = (Distance)positions.get(o2);

        int pside1 = EdgeRouter2.locateSide(graph, p1);
        int pside2 = EdgeRouter2.locateSide(graph, p2);
        int c = ArraySorter.compare(pside1, pside2);
        if (c != 0) {
             return c;
        }
        // side codes as returned by locateSide
        if (pside1 == 1) {
             // Side 1 is ordered by the first coordinate, ascending.
             return ArraySorter.compare(p1.getX(), p2.getX());
        }
        if (pside1 == 2) {
             // Side 2 is ordered by the first coordinate, descending.
             return ArraySorter.compare(p2.getX(), p1.getX());
        }
        if (pside1 == 4) {
             return ArraySorter.compare(p1.getY(), p2.getY());
        }
        // Any other side code is ordered by the second coordinate, descending.
        return ArraySorter.compare(p2.getY(), p1.getY());
    }
}
