/*
 * Orders arcs by the rank of their source nodes, read from the node-info table that Slot.table
 * returns for the outer Slot and compared with ArraySorter.compare.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

class ValueComparator implements Comparator
{
    private final Slot outer;

    ValueComparator(final Slot outer) {
        this.outer = outer;
    }

    @Override
    public int compare(final Object a, final Object b) {
        final int arg0 = Slot.table(this.outer).getNodeInfo(((Arc)a).getSource()).getRank();
        final int arg1 = Slot.table(this.outer).getNodeInfo(((Arc)b).getSource()).getRank();
        return ArraySorter.compare(arg0, arg1);
    }
}
