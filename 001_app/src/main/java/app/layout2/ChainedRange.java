package app.layout2;

/**
 * <p>An interval read from a boundary shape, optionally linked to a parent interval.
 * The forward flag selects how the shape's start and end values are read.</p>
 */
class ChainedRange {
    private final BoundaryShape source;
    private final ChainedRange parent;
    private final boolean root;
    private boolean forward = true;

    /**
     * A null parent makes this range a root. That status is fixed at construction, while the
     * forward flag may change later.
     */
    ChainedRange(BoundaryShape source, ChainedRange parent) {
        this.source = source;
        this.root = parent == null;
        this.parent = parent;
    }

    /**
     * Upper reads the shape's start and lower reads its end, both for the current forward flag,
     * which is true by default.
     */
    public double getUpper() {
        return this.source.getStart(this.forward);
    }

    public double getLower() {
        return this.source.getEnd(this.forward);
    }

    static boolean isRoot(ChainedRange range) {
        return range.root;
    }

    static BoundaryShape getSource(ChainedRange range) {
        return range.source;
    }

    /**
     * Returns the flag just stored.
     */
    static boolean setForward(ChainedRange range, boolean forward) {
        return range.forward = forward;
    }

    static boolean isForward(ChainedRange range) {
        return range.forward;
    }


    static ChainedRange getParent(ChainedRange range) {
        return range.parent;
    }
}
