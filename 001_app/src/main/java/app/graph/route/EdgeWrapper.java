package app.graph.route;

import app.graph.Arc;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;

/**
 * Simple bounder wrapper for an edge.  A reference
 * to the edge is shared by this wrapper.
 */
class EdgeWrapper implements SweepHandler {

    private final SweepInput input;
    private final Arc edge;

    /**
     * Creates a new wrapper.  Note that only a shallow copy
     * of the edge reference is used.
     *
     * @param edge  the edge
     * @param input  the bounder
     */
    EdgeWrapper(Arc edge, SweepInput input) {
       this.edge = edge;
       this.input = input;
    }

    /**
     * Gets the bounds of the wrapped input.
     *
     * @return    the bounds
     */
    public Rect getBounds() {
       // Bounds are read from the input on each call and never cached, so changes to the input
       // show through.
       return input.getBounds();
    }

    /** The wrapped edge. */
    static Arc edgeOf(EdgeWrapper wrapper) {
       return wrapper.edge;
    }

    /** The wrapped segment of the edge's route. */
    static SweepInput segmentOf(EdgeWrapper wrapper) {
       return wrapper.input;
    }

}
