/*
 * Declares one method that builds a Geometry from a ConnectorBase and view values.
 */
package app.overlay;

public interface HandleFactory {

    Geometry createHandle(ConnectorBase resized, Coordinate viewport,
            double rotation, double angle, Envelope cursors);
}
