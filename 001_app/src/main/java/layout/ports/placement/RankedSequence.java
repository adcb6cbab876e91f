package layout.ports.placement;

/**
 * A sequence with its value; {@link DescendingValueComparator} puts the highest value first.
 */
interface RankedSequence {
    double getValue();
}
