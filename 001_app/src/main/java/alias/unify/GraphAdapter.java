package alias.unify;

import app.graph.Arc;
import app.layout3.EdgeMirror;

/**
 * A thin adapter of PointsToState to present it as an EdgeMirror.
 */
class GraphAdapter implements EdgeMirror {

    private final PointsToState state;

    GraphAdapter(PointsToState state) {
        this.state = state;
    }

    /**
     * Returns the merged edge computed by the state.
     */
    public Arc mirror(Arc ax) {
        // Each call is passed on to the state. Nothing is cached in this class.
        return state.getNextAtTarget(ax);
    }
}
