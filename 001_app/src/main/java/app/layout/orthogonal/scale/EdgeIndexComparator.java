/*
 * Casts both objects to Integer and orders them by their int values through ArraySorter.compare;
 * any other object type throws ClassCastException.
 */
package app.layout.orthogonal.scale;

import java.util.Comparator;

import app.config.ArraySorter;

class EdgeIndexComparator implements Comparator {
    private final RunFlags owner;

    EdgeIndexComparator(RunFlags owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        Integer i1 = (Integer)o1;
        Integer i2 = (Integer)o2;

        return ArraySorter.compare(i1.intValue(), i2.intValue());
    }
}
