package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Orders arcs by their port columns, indexed by arc index, as they stand: the default column order
 * of {@link ComparatorFactory}.
 */
final class ForceBase implements Comparator {
    final int[] columns;

    ForceBase(int[] columns) {
        this.columns = columns;
    }

    public int compare(Object first, Object second) {
        return ArraySorter.compare(columns[((Arc) first).getIndex()], columns[((Arc) second).getIndex()]);
    }
}
