package app.geom;

import app.graph.PathIterator;

/**
 * A cursor over the segments of a route, each one from a point to the next.
 */
public interface PathCursor extends PathIterator {
    public SweepInput getCurrent();

    default SweepInput current() {
        return getCurrent();
    }

    default SweepInput getSegment() {
        return getCurrent();
    }
}
