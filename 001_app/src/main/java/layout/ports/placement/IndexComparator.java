package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Comparator that orders two edges by the values stored for their indices.
 */
final class IndexComparator implements Comparator {

    /**
     * Values indexed by edge index.
     */
    final int[] values;

    /**
     * Creates a comparator that sorts edges by the values stored in the given array.
     *
     * @param values the values indexed by edge index
     */
    IndexComparator(final int[] values) {
        this.values = values;
    }

    /**
     * Compares two edges by their stored values.
     *
     * <p>Returns 0 when either value is not positive.</p>
     *
     * @param edge1 the first edge
     * @param edge2 the second edge
     *
     * @return the result of comparing the two values, or 0 if either is not positive
     */
    public int compare(final Object edge1, final Object edge2) {
        final int v1 = this.values[((Arc) edge1).getIndex()];
        final int v2 = this.values[((Arc) edge2).getIndex()];

        // A value of 0 or less ties with every edge; values 3 and 5 order normally, while 0 and 5
        // compare equal.
        if ((v1 <= 0) || (v2 <= 0)) {
            return 0;
        }

        return ArraySorter.compare(v1, v2);
    }
}
