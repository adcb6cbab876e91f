/*
 * Hash key that groups edges by one end node and by what that end maps to. The object compared
 * alongside the anchor is whatever edgeState gives for the edge. If edgeState gives nothing, it is
 * a shared sentinel when order is preserved, so those edges compare equal at that node, and
 * otherwise the edge itself, so each stays distinct.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.Node;

class RouteKey {
    private final Node anchor;
    private final Object target;

    RouteKey(Arc connection, ChainData edgeState, BackboneSettings options, boolean sourceSide) {
        this.anchor = sourceSide ? connection.getSource() : connection.getTarget();
        Object mapped = edgeState.lookup(connection, sourceSide);
        if (mapped != null) {
            this.target = mapped;
        } else if (options.isPreserveOrder()) {
            this.target = EdgeObstacle.sentinel();
        } else {
            this.target = connection;
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        RouteKey other = (RouteKey)o;
        if (!this.anchor.equals(other.anchor)) return false;
        return this.target.equals(other.target);
    }

    /**
     * Combines the two hashes in the same way equals compares the two fields. Any int overflow
     * simply wraps around.
     */
    public int hashCode() {
        int left = this.anchor.hashCode();
        int right = this.target.hashCode();
        return 31 * left + right;
    }
}
