package app.graph.route;

import app.graph.Arc;
import app.graph.Node;

/** A key for the unordered pair of two node indices.
 *
 */
class RangeKey {
    /** The smaller index.
     */
    private int min;
    /** The larger index.
     */
    private int max;

    /** Creates a key for the end nodes of the specified edge.
     */
    RangeKey(Arc vertical) {
        this(vertical.getSource(), vertical.getTarget());
    }

    /**
     * The indices are sorted, so both directions of an edge give the same key and the same hash.
     */
    RangeKey(Node n0, Node n1) {
        this.min = Math.min(n0.getIndex(), n1.getIndex());
        this.max = Math.max(n0.getIndex(), n1.getIndex());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RangeKey rangeKey = (RangeKey) o;

        if (this.min != rangeKey.min) return false;
        if (this.max != rangeKey.max) return false;

        return true;
    }

    /**
     * For example, the indices 3 and 7 give the hash 31*3+7 = 100 in either order.
     */
    public int hashCode() {
        int result;
        result = this.min;
        result = 31 * result + this.max;
        return result;
    }

}
