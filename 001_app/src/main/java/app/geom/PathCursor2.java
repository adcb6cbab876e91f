package app.geom;

import app.graph.PathIterator;

/**
 * A cursor over the points of a path.
 */
public interface PathCursor2 extends PathIterator {
    public Distance point();

    public Distance getCurrent();

    default Distance current() {
        return point();
    }
}
