package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Compares edges by the byte value stored for their index, but orders edges
 * with the value -2 first.
 */
final class ByteOrderComparator implements Comparator {

    final byte[] rankByLayer;

    ByteOrderComparator(byte[] rankByLayer) {
        this.rankByLayer = rankByLayer;
    }

    /**
     * Indexed by edge index, so the array must cover every compared edge.
     */
    public int compare(Object obj1, Object obj2) {
        byte l1 = rankByLayer[((Arc) obj1).index()], l2 = rankByLayer[((Arc) obj2).index()];

        // -2 sorts before every other value, even negative ones, and two -2 entries are equal.
        if (l1 == -2) {
            if (l2 == -2) {
                return 0;
            } else {
                return -1;
            }
        } else if (l2 == -2) {
            return 1;
        } else {
            return ArraySorter.compare(l1, l2);
        }
    }
}
