package app.graph.layout.mapping;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 Orders edges by descending key in the tree builder's edge queue.
 */
class AdjacentEdgeComparator implements Comparator {

    private final TreeBuilder outer;

    AdjacentEdgeComparator(TreeBuilder outer) {
        this.outer = outer;
    }

    /**
     * Compare.
     *
     * @param o1 the o 1
     * @param o2 the o 2
     * @return the int
     */
    public int compare(Object o1, Object o2) {
        // Keys come from the tree builder's edge queue. Comparing i2 with i1 puts higher keys
        // first.
        int i1 = TreeBuilder.getEdgeSet(outer).getKey(o1);
        int i2 = TreeBuilder.getEdgeSet(outer).getKey(o2);
        return ArraySorter.compareValues(i2, i1);
    }
}
