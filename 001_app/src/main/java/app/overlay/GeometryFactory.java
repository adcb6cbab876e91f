/*
 * Single-method factory that builds a Geometry from a coordinate, two numbers and an envelope.
 */
package app.overlay;

public interface GeometryFactory {
    Geometry create(Coordinate coordinate, double d, double d1, Envelope envelope);
}
