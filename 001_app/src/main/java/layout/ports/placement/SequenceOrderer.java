package layout.ports.placement;

/**
 * The step that orders {@link RankedSequence}s by value ({@link DescendingValueComparator}).
 */
class SequenceOrderer {
}
