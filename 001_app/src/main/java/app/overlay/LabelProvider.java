package app.overlay;

/**
 * A part of a label configuration, looked up by its type.
 */
public interface LabelProvider {
}
