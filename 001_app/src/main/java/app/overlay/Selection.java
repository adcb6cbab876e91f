package app.overlay;

/**
 * A part of a node configuration, looked up by its type.
 */
public interface Selection {
}
