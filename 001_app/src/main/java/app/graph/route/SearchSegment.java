package app.graph.route;

/**
 * A trivial container for search-relevant segment information.
 *
 */
class SearchSegment {
    Group link;
    int count;
    /** The clamped source interval.
     */
    final Interval range;
    /** The assigned lowest and highest positions.
     */
    double minPos, maxPos;

    SearchSegment(RouteEdge source, Bounds grid) {
        // When grid clamping fails, the range stays unclamped, so every segment always has a
        // range.
        this.range = clampRange(source.getGeometry(), grid, source.isFlagged());
        this.link = source.getGroup();
        this.count = 1;
    }

    SearchSegment(CandidatePoint l, Bounds grid) {
        // Candidates on the low side clamp with invert set, which is the opposite of the high-side
        // flag.
        this.range = clampRange(l.getRange(), grid, !l.isVertical());
        this.count = 1;
    }

    /** Clamps the range to the grid, if there is one and clamping succeeds.
     */
    private Interval clampRange(Interval range, Bounds grid, boolean invert) {
        if (grid != null) {
            Interval clamp = grid.snapRange(range, invert);
            if (clamp != null) {
                return clamp;
            }
        }
        return range;
    }
}
