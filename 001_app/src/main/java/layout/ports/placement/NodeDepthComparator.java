/*
 * Orders PortLabelPlacement objects ascending by their label's index, using ArraySorter for the
 * numeric comparison.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import java.util.Comparator;

/**
 * Comparator that orders placements by the index of their label.
 */
class NodeDepthComparator implements Comparator {

    private NodeDepthComparator() {
    }

    public int compare(Object arg0, Object arg1) {
        // Both arguments must be PortLabelPlacement instances; anything else throws
        // ClassCastException.
        PortLabelPlacement t1 = (PortLabelPlacement) arg0;
        PortLabelPlacement t2 = (PortLabelPlacement) arg1;
        int id1 = t1.getLabel().getIndex();
        int id2 = t2.getLabel().getIndex();
        return ArraySorter.compare(id1, id2);
    }
}
