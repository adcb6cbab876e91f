package app.graph.route;

import app.layout2.Vertex;

/**
 * Pairs an object with an offset.
 */
class ObjectPosition {

    /**
     * An immutable pair; the object is held by reference, not copied.
     */
    private final Object object;
    private final double offset;

    /**
     * Creates a new object-position pair.
     *
     * @param object  the object to save
     * @param offset  the position to save
     */
    private ObjectPosition(Object object, double offset) {
        this.object = object;
        this.offset = offset;
    }

    /**
     * Gets the object.
     *
     * @return    the object
     */
    Object getObject() {
        return object;
    }

    /**
     * Gets the node vertex if the underlying object is itself
     * a node vertex, otherwise <code>null</code> if the underlying
     * object is not a node vertex.
     *
     * @return    the node vertex or <code>null</code>
     */
    Vertex asGraphNode() {
        // Also null when the object itself is null, because instanceof is false for null.
        if (object instanceof Vertex)
            return (Vertex)object;
        else return null;
    }

    /**
     * Gets the offset.
     *
     * @return    the offset
     */

    double getOffset() {
        return offset;
    }

}
