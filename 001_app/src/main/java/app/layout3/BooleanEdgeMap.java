package app.layout3;

import app.graph.Attributes;

/**
 * Values kept for the faces of an embedding.
 */
public interface BooleanEdgeMap extends Attributes {
    public void put(EdgeSegment face, Object value);

    default void set(EdgeSegment face, Object value) {
        put(face, value);
    }

    public void setBool(EdgeSegment face, boolean value);

    public void setDouble(EdgeSegment face, double value);

    public void setInt(EdgeSegment face, int value);
}
