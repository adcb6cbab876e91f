/*
 * Per-arc record that PointsToState.arcInfo makes on demand. data is one slot shared by the
 * points-to list, the defined pointee and the dirty list. The booleans start false and weight
 * starts at 0.
 */
package alias.unify;

import app.graph.Arc;
import app.graph.Slot;
import app.layout3.ChainState;

/**
 * Bookkeeping data kept for each arc by <code>PointsToState</code>.
 */
class NodeInfo extends ChainState {

    Object data;
    Arc parent;
    Arc reverse;

    Slot edges;

    boolean visited;
    boolean queued;
    boolean marked2;

    boolean removed;
    boolean escaped;
    boolean hasValue;
    boolean defined;
    boolean dirty;
    int weight = 0;

    private NodeInfo() {
    }

    NodeInfo(GraphAdapter adapter) {
        this();
    }
}
