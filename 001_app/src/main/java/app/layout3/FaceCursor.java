package app.layout3;

import app.graph.PathIterator;

/**
 * A cursor over the faces of a planar embedding.
 */
public interface FaceCursor extends PathIterator {
    public EdgeSegment getCurrent();

    default EdgeSegment face() {
        return getCurrent();
    }

    default EdgeSegment currentKey() {
        return getCurrent();
    }

    /**
     * The number of faces.
     */
    default int size() {
        return getDegree();
    }
}
