package app.sweep;

/**
 * A step run once around the orthogonal layout of a graph (by the layouter that holds it: before
 * the layout in the mixed layouter, after all components in the sweep layer).
 */
public interface ExtraStep {
    void run();
}
