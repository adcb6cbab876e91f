/*
 * Wraps a Runnable as a layout stage that accepts any graph and, when laid out, just runs the
 * runnable without using the graph.
 */
package app.graph.route;

import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

class LayoutDelegateStage extends DelegatingLayouter {

    private final Runnable delegate;

    LayoutDelegateStage(Runnable delegate) {
        this.delegate = delegate;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        this.delegate.run();
    }
}
