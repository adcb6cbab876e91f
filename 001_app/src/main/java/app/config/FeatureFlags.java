package app.config;

/**
 * A stop watch: {@link #start()} starts it, {@link #reset()} stops it and sets it back to zero,
 * {@link #toString()} gives the time run since the start in milliseconds. Written from its caller
 * ({@code MinCostFlowStatistics}).
 */
public class FeatureFlags {
    private long started = -1;

    public void reset() {
        started = -1;
    }

    public void start() {
        if (started < 0)
            started = System.currentTimeMillis();
    }

    public String toString() {
        return (started < 0 ? 0 : System.currentTimeMillis() - started) + " ms";
    }
}
