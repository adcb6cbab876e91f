/*
 * Sorts arcs by the integer each maps to in a capacity map, largest first: values 5 and 2 give -1,
 * so the arc with 5 comes first.
 */
package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.CapacityMap;

// orders edges by descending value, maximum first
class DescendingEdgeComparator implements Comparator {
    private final CapacityMap sortEdges;
    private final FaceBuilder builder;

    DescendingEdgeComparator(FaceBuilder builder, CapacityMap sortEdges) {
        this.builder = builder;
        this.sortEdges = sortEdges;
    }

    public int compare(Object oLeft, Object oRight) {
        Arc left = (Arc) oLeft;
        Arc right = (Arc) oRight;
        int vLeft = sortEdges.getInt(left);
        int vRight = sortEdges.getInt(right);
        if (vLeft == vRight) return 0;
        // The sign is reversed, so a smaller left value sorts after the right one.
        if (vLeft < vRight) return 1;
        return -1;
    }
}
