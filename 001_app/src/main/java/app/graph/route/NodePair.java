/*
 * Holds an ordered pair of route edge groups with value equality over both groups, so pairs can
 * serve as hash keys.
 */
package app.graph.route;

final class NodePair {
    final RouteEdgeGroup first;
    final RouteEdgeGroup second;
    private final PairOwner owner;

    public NodePair(PairOwner owner, RouteEdgeGroup n0, RouteEdgeGroup n1) {
        this.owner = owner;
        this.first = n0;
        this.second = n1;
    }

    /**
     * The owner takes no part in equality or hashing, and order matters: (a, b) differs from (b,
     * a); both groups must be non-null.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final NodePair pair = (NodePair) obj;
        return this.first.equals(pair.first) && this.second.equals(pair.second);
    }

    public int hashCode() {
        int result = this.first.hashCode();
        result = 31 * result + this.second.hashCode();
        return result;
    }

}
