/*
 * Sorts edges by the x coordinate of their route segment's location. The constructor writes each
 * segment's location into the given map, keyed by its edge, so a later segment for the same edge
 * overwrites an earlier one. compare reads those entries back; equal x values, or an edge without
 * an entry, compare as equal.
 */
package app.graph.route2;

import java.util.Comparator;
import java.util.List;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.CapacityMap;

/**
 * Orders edges by the x coordinate of their registered route segment location.
 */
class PositionComparator implements Comparator {

    private CapacityMap positions;

    public PositionComparator(List instances, CapacityMap positions) {
        for (Object o_i : instances) {
            RouteSegment ins = (RouteSegment)o_i;
            Distance d = ins.getLocation();
            positions.set(ins.getEdge(), d);
        }
        this.positions = positions;
    }

    public int compare(Object o1, Object o2) {
        Arc e1 = (Arc)o1;
        Arc e2 = (Arc)o2;
        boolean hasEdgeDownright = positions.get(e1) != null;
        boolean hasEdgeDownleft = positions.get(e2) != null;
        if (hasEdgeDownright && hasEdgeDownleft) {
            double d1 = ((Distance)positions.get(e1)).getX();
            double d2 = ((Distance)positions.get(e2)).getX();
            return ArraySorter.compareDoubles(d1, d2);
        } else {
            return 0;
        }
    }
}
