package app.layout2.stage;

/**
 * A core layouter with two switches a layouter sets on the core it wraps.
 */
public interface FlaggedCoreLayouter {
    void setPrimaryFlag(boolean flag);

    void setSecondaryFlag(boolean flag);
}
