package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.NodeMap;

/**
 * Compares items based on their size (via a given attribute provider) in a
 * decreasing order.
 */
class ReverseSizeComparator implements Comparator {
    private final NodeMap type2Size;
    private final EdgeStage outer;

    ReverseSizeComparator(EdgeStage outer, NodeMap type2Size) {
        this.outer = outer;
        this.type2Size = type2Size;
    }

    /**
     * Negating the ascending comparison of the two stored ints orders items by size, largest
     * first.
     */
    public int compare(Object o1, Object o2) {
        return -ArraySorter.compare(type2Size.getInt(o1),
                type2Size.getInt(o2));
    }
}
