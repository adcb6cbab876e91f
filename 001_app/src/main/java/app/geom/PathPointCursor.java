package app.geom;

import app.graph.PathIterator;

/**
 * A cursor over the points of a path.
 */
public interface PathPointCursor extends PathIterator {
    public Distance point();

    public Distance getCurrent();

    default Distance current() {
        return point();
    }
}
