package app.layout.chart;

import app.config.ArraySorter;
import app.geom.SweepInput;
import java.util.Comparator;

/*
 *A comparator class used for methods which need to set up an order in the
 *opposite way to the natural one.
 */
class DescendingComparator implements Comparator {

    private final RouterContext outer;

    DescendingComparator(RouterContext outer) {
        this.outer = outer;
    }

    public int compare(Object o1, Object o2) {
        double d1 = ((SweepInput) o1).length();
        double d2 = ((SweepInput) o2).length();
        // Negating the comparison sorts larger coordinates first. Coordinates 1, 5 and 3 are
        // ordered 5, 3, 1.
        return -ArraySorter.compare(d1, d2);
    }
}
