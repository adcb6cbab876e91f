package app.layout.tree;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.IntMap;

/**
 * A comparator based on a double attribute.
 * Sorts by the value in descending order.
 */
public class DoubleKeyComparator implements Comparator {

    private IntMap inst;

    /**
     * Creates a new instance of DoubleKeyComparator
     */
    public DoubleKeyComparator() {
    }

    /**
     * Compares the specified objects for order.
     */
    public int compare(Object o1, Object o2) {
        if (inst != null) {
            // Negating the result puts larger values first. With no value source set, every pair
            // compares equal and the input order is kept.
            return -ArraySorter.compare(inst.getDouble(o1), inst.getDouble(o2));
        }
        return 0;
    }

    /**
     * Sets the attribute providing the double key and returns it.
     */
    static IntMap assignValueSource(DoubleKeyComparator d, IntMap inst) {
        return d.inst = inst;
    }
}
