package app.graph.route;

/**
 * A move the channel order search may try for one node of the sequence (LayoutSolver's findRange
 * makes it): the node's index, the earlier position it moves to ({@link #limit}) and the move of the
 * node at the cut ({@link #fromIndex} to {@link #toIndex}); -1 where the search found no position.
 */
class IndexRange {
    final int index;
    final int limit;
    final int fromIndex;
    final int toIndex;

    IndexRange(int index, int limit, int fromIndex, int toIndex) {
        this.index = index;
        this.limit = limit;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    /**
     * Whether the move changes the order, as the search picks it: the cut's move for a negative
     * index, else the move from the limit to the index when the limit lies before it.
     */
    boolean isActive() {
        return index < 0 ? toIndex >= 0 && fromIndex != toIndex : limit >= 0 && limit < index;
    }
}
