package app.overlay;

/**
 * A part of a node configuration, looked up by its type.
 */
public interface NodeHandleProvider {
    /** The editor for a mouse event at (x, y) on the node, or null. */
    Geometry getHandle(ConnectionEnd node, Coordinate view, double x, double y, Envelope hit);
}
