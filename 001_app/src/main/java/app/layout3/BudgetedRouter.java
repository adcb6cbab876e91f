/*
 * Runs routing through a fresh RouteRunner on each call, passing the shared handler and the
 * current time limit. Because no runner is kept, a changed limit applies to every call made after
 * it. routeAll hands routeLimited a count of -1.
 */
package app.layout3;

import app.graph.NodeList;

/**
 * Runs route runners on the handler with the configured limit.
 */
public class BudgetedRouter {
    private OrthogonalEmbedding handler;
    /**
     * Stays at Long.MAX_VALUE until setTimeLimit is called.
     */
    private long timeLimit = Long.MAX_VALUE;

    public BudgetedRouter(OrthogonalEmbedding handler) {
        this.handler = handler;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void route(NodeList border) {
        new RouteRunner(handler, timeLimit).run(border);
    }

    public int routeCount(NodeList border) {
        return new RouteRunner(handler, timeLimit).count(border);
    }

    public void routeLimited(int n, NodeList border) {
        new RouteRunner(handler, timeLimit).runLimited(n, border);
    }

    public void routeAll(NodeList border) {
        routeLimited(-1, border);
    }
}
