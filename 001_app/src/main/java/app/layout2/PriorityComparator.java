/*
 * Orders EdgeEvent objects ascending by sweepX. Arguments of any other type cause a
 * ClassCastException.
 */
package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Compares events by their sweep coordinate.
 */
class PriorityComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        EdgeEvent p1 = (EdgeEvent) o1;
        EdgeEvent p2 = (EdgeEvent) o2;
        return ArraySorter.compare(p1.sweepX, p2.sweepX);
    }
}
