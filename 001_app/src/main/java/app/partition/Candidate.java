package app.partition;

import app.graph.Graph;

/**
 * Per-attempt configuration and mutable state for a clustering engine run.
 * <p>
 * The remaining time also ends as soon as the associated {@link Flags}
 * is expired.
 */
class Candidate {
    
    private byte mode;

    private int limit;

    private int iterations;

    private byte status = 0;

    private boolean aborted;

    private boolean finished;

    /** Maximum allotted duration in milliseconds from {@link #startMillis}. */
    private long timeoutMillis = Long.MAX_VALUE;

    /** Creation timestamp for bounded per-attempt duration checks. */
    private long startMillis = System.currentTimeMillis();

    private Graph graph;
    private Flags config;
    
    /**
     * @param graph input graph this run targets
     */
    public Candidate(Graph graph) {
        // The config is derived from the graph here; copy() later replaces it with the original's
        // config.
        this.config = Flags.forGraph(graph);
        this.graph = graph;
    }

    /**
     * @return input graph this run targets
     */
    Graph getGraph() {
        return graph;
    }

    /**
     * @return true if time remains for this attempt
     */
    boolean hasTimeRemaining() {
        return remainingMillis() > 0;
    }

    /**
     * @return remaining time in milliseconds, <code>0</code> if the config is expired,
     *         or {@link Long#MAX_VALUE} when unbounded
     */
    long remainingMillis() {
        // An expired config ends the attempt even when the timeout is unbounded, so this check
        // comes first.
        if (config != null && config.isExpired()) return 0;
        // Long.MAX_VALUE marks an unbounded attempt and is returned unchanged, never reduced by
        // elapsed time.
        if (timeoutMillis == Long.MAX_VALUE) return Long.MAX_VALUE;
        long elapsed = System.currentTimeMillis() - startMillis;
        // Clamped at zero once the deadline has passed: a timeout of 500 with 650 elapsed gives 0,
        // not -150.
        return Math.max(0, timeoutMillis - elapsed);
    }

    /**
     * @return the mode of this run
     */
    byte getMode() {
        return mode;
    }

    /**
     * Sets the mode of this run.
     * @param mode the mode value
     */
    void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * @return the finished flag
     */
    boolean isFinished() {
        return finished;
    }

    /**
     * Sets the finished flag.
     * @param finished the new flag value
     */
    void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * @return the limit value
     */
    int getLimit() {
        return limit;
    }

    /**
     * @param limit the limit value
     */
    void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return the iteration count
     */
    int getIterations() {
        return iterations;
    }

    /**
     * @param iterations the iteration count
     */
    void setIterations(int iterations) {
        this.iterations = iterations;
    }

    /**
     * @return the status code
     */
    byte getStatus() {
        return status;
    }

    /**
     * @param status the status code
     */
    void setStatus(byte status) {
        this.status = status;
    }

    /**
     * @return the aborted flag
     */
    boolean isAborted() {
        return aborted;
    }

    /**
     * @param aborted the new flag value
     */
    void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    /**
     * @return maximum allotted duration in milliseconds, or {@link Long#MAX_VALUE} if unbounded
     */
    long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * @param timeoutMillis maximum allotted duration in ms, or {@link Long#MAX_VALUE} for unbounded
     */
    void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * @return a shallow copy of this state (same graph, same config reference)
     */
    Candidate copy() {
        Candidate copy = new Candidate(graph);
        // The copy keeps the original start time, so both share one deadline instead of the copy
        // restarting the clock.
        copy.startMillis = this.startMillis;
        copy.timeoutMillis = this.timeoutMillis;
        // The constructor built a fresh config from the graph; replacing it makes the copy see the
        // same expiry as this state.
        copy.config = this.config;
        copy.mode = this.mode;
        copy.limit = this.limit;
        copy.iterations = this.iterations;
        copy.status = this.status;
        copy.aborted = this.aborted;
        copy.finished = this.finished;
        return copy;
    }

}
