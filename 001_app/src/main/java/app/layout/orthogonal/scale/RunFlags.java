package app.layout.orthogonal.scale;

/**
 * The scaling run's switches: with {@link #SKIP_CHECKS} set, the heap and the node splitter leave out
 * their clean-up and consistency steps. Written from its callers ({@link IndexedMinHeap},
 * {@link NodeSplitLayouter}), which also hand it to their comparators as their owner.
 */
class RunFlags {
    static boolean SKIP_CHECKS;
}
