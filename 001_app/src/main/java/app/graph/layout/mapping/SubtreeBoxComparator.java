package app.graph.layout.mapping;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Rect;
import app.graph.Attributes;

/**
 Compares nodes by their subtree boxes, in descending order.
 */
class SubtreeBoxComparator implements Comparator {

    /** The subtree boxes. */
    private final Attributes subtreeBoxes;

    /**
     * Instantiates a new subtree box comparator.
     *
     * @param bounds the bounds
     */
    SubtreeBoxComparator(Attributes bounds) {
        subtreeBoxes = bounds;
    }

    /**
     * Compare.
     *
     * @param o1 the o 1
     * @param o2 the o 2
     * @return the int
     */
    public int compare(Object o1, Object o2) {
        Rect t1 = (Rect) subtreeBoxes.get(o1);
        Rect t2 = (Rect) subtreeBoxes.get(o2);
        // Arguments are swapped so that larger areas sort first. A key without a box passes null
        // to areaOf.
        return ArraySorter.compareValues(BoxMetrics.areaOf(t2), BoxMetrics.areaOf(t1));
    }
}
