/*
 * Orders two objects by the int that the given IntMap holds for each, comparing the two ints with
 * ArraySorter.compare.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.IntMap;
import java.util.Comparator;

class OrderingValueComparator implements Comparator
{
    private final LayerOwner outer;
    private final IntMap ordering;

    OrderingValueComparator(final LayerOwner outer, final IntMap ordering) {
        this.outer = outer;
        this.ordering = ordering;
    }

    @Override
    public int compare(final Object a, final Object b) {
        return ArraySorter.compare(this.ordering.getInt(a), this.ordering.getInt(b));
    }
}
