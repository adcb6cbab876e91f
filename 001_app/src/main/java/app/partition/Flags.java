package app.partition;

import app.config.ConstraintWrapper;
import app.graph.Attributes;
import app.graph.Graph;

/**
 * The abort handler of a graph: long-running algorithms ask it now and then whether they should
 * stop early (they then finish with what they have) or give up (the check throws). One handler is
 * attached to each graph, so whoever holds the graph can request either. Also holds the switches
 * the algorithms of this package read and flip while they run; off by default.
 */
public class Flags {
    public static boolean stop, enabled, guard, flowFlag;
    public static boolean ENABLED, FLAG, SINGLE_PASS, STOP_EARLY, STOP_REQUESTED;

    private static final Object KEY = Flags.class;

    private boolean stopRequested;
    private boolean cancelRequested;

    /**
     * The handler attached to the graph; one is attached on first use.
     */
    public static Flags of(Graph graph) {
        Attributes attached = graph.getAttribute(KEY);
        if (attached != null)
            return (Flags) attached.get(graph);
        Flags flags = new Flags();
        graph.setAttribute(KEY, ConstraintWrapper.constant(flags));
        return flags;
    }

    public static Flags create(Graph graph) {
        return of(graph);
    }

    public static Flags forGraph(Graph graph) {
        return of(graph);
    }

    /**
     * Asks the algorithms running on the graph to stop early and keep the result they have.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Asks the algorithms running on the graph to give up: their next check throws.
     */
    public void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Throws when cancelling was requested; true when stopping early was requested.
     */
    public boolean check() {
        if (cancelRequested)
            throw new IllegalStateException("Algorithm cancelled");
        return stopRequested;
    }

    public void tick() {
        check();
    }

    public void reset() {
        check();
    }

    public boolean isDone() {
        return check();
    }

    public boolean isExpired() {
        return check();
    }

    public boolean isEmpty() {
        return check();
    }

    public boolean isCancelled() {
        return check();
    }

    public boolean isSet() {
        return check();
    }
}
