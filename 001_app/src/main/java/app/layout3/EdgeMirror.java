package app.layout3;

import app.graph.Arc;

/**
 * Provides for obtaining a mirror image of an edge.
 */
public interface EdgeMirror {
    /**
     * Return a mirror image of the given edge.
     * @param edge an edge for which to return a mirror image edge.
     * @return a mirror image edge of the given edge.
     */
    Arc mirror(Arc edge);
}
