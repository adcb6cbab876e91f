package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Compares edges by the byte value stored for their index.
 * <p>
 * The value -2 counts as 0 against other values and as equal to itself.
 * </p>
 */
final class SignedByteComparator implements Comparator {

    final byte[] rankByLayerSigned;

    SignedByteComparator(byte[] rankByLayerSigned) {
        this.rankByLayerSigned = rankByLayerSigned;
    }

    /**
     * Indexed by edge index. A -2 entry acts as 0 against other values, so it ties with a stored 0
     * and sorts between negatives and positives.
     */
    public int compare(Object obj1, Object obj2) {
        byte l1 = rankByLayerSigned[((Arc) obj1).index()], l2 = rankByLayerSigned[((Arc) obj2).index()];

        if (l1 == -2) {
            if (l2 == -2) {
                return 0;
            } else {
                return ArraySorter.compare(0, l2);
            }
        } else if (l2 == -2) {
            return ArraySorter.compare(l1, 0);
        } else {
            return ArraySorter.compare(l1, l2);
        }
    }
}
