/*
 * Ordered pair of groups used as a key. A pair equals another only when all four groups are
 * non-null and first and second match in the same order, so swapping the two groups gives a
 * different key.
 */
package app.graph.route;

class SegmentPair {
    private Group first;
    private Group second;

    SegmentPair(Group first, Group second) {
        this.first = first;
        this.second = second;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SegmentPair)) return false;

        final SegmentPair scParams = (SegmentPair) o;

        if (first != null && second != null && scParams.first != null && scParams.second != null) {
            return first.equals(scParams.first) && second.equals(scParams.second);
        }
        return false;
    }

    public int hashCode() {
        int f = first != null ? first.hashCode() : super.hashCode();
        int s = second != null ? second.hashCode() : super.hashCode();
        return 31 * f + s;
    }
}
