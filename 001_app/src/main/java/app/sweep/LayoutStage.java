package app.sweep;

/**
 * A stage of the orthogonal layouter that keeps to a time limit: past it the stage finishes with
 * what it has.
 */
public interface LayoutStage {
    long getTimeLimit();

    void setTimeLimit(long limit);
}
