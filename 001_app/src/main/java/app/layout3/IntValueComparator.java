/*
 * Orders keys by the integer each maps to in the given capacity map, compared through
 * ArraySorter.compare.
 */
package app.layout3;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.CapacityMap;

class IntValueComparator implements Comparator {
    private CapacityMap values;

    IntValueComparator(CapacityMap values) {
        this.values = values;
    }

    public int compare(Object a, Object b) {
        return ArraySorter.compare(values.getInt(a), values.getInt(b));
    }
}
