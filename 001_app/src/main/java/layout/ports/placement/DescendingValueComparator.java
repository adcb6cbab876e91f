package layout.ports.placement;

import java.util.Comparator;

/**
 * Orders sequences by their values.
 * <p>
 * Sequences with higher values will have lower indices.
 * </p>
 */
final class DescendingValueComparator implements Comparator {

    private DescendingValueComparator() {
    }

    /**
     * Reverses natural order so higher values sort first; equal values compare as 0 and keep any
     * stable sort order.
     */
    public int compare(Object o1, Object o2) {
        RankedSequence ts1 = (RankedSequence) o1;
        RankedSequence ts2 = (RankedSequence) o2;

        if (ts1.getValue() > ts2.getValue()) {
            return -1;
        }

        if (ts1.getValue() < ts2.getValue()) {
            return 1;
        }

        return 0;
    }

    /**
     * The orderer argument is ignored; it only allows construction through this signature.
     */
    DescendingValueComparator(SequenceOrderer orderer) {
        this();
    }
}
