package app.graph.layout.mapping;

import java.util.Comparator;

import app.config.ArraySorter;
import app.layout2.LayoutGraph;

/**
 Compares nodes in descending order of their left or top value.
 */
class DirectionalNodeComparator implements Comparator {

    /** The horizontal direction. */
    private final boolean horizontalDirection;

    /** The outer. */
    private final PathList outer;

    /**
     * Instantiates a new directional node comparator.
     *
     * @param vdir the vdir
     */
    DirectionalNodeComparator(PathList outer, boolean vdir) {
        this.outer = outer;
        horizontalDirection = vdir;
    }

    /**
     * Compare.
     *
     * @param o1 the o 1
     * @param o2 the o 2
     * @return the int
     */
    public int compare(Object o1, Object o2) {
        LayoutGraph n1 = (LayoutGraph) o1;
        LayoutGraph n2 = (LayoutGraph) o2;
        // True compares left values and false compares top values. n2 comes first, so larger
        // values sort earlier.
        if (horizontalDirection) {
            return ArraySorter.compareValues(PathList.leftOf(outer, n2), PathList.leftOf(outer, n1));
        } else {
            return ArraySorter.compareValues(PathList.topOf(outer, n2), PathList.topOf(outer, n1));
        }
    }
}
