/*
 * Orders objects by the int the CapacityMap holds for each, as ArraySorter.compare ranks them;
 * equal ints compare equal.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.CapacityMap;
import java.util.Comparator;

class SourceOrderComparator implements Comparator {
    private final CapacityMap sourceOrder;

    SourceOrderComparator(final CapacityMap sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    public int compare(final Object object, final Object object2) {
        return ArraySorter.compare(this.sourceOrder.getInt(object), this.sourceOrder.getInt(object2));
    }
}
