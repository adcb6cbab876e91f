package app.layout.chart;

import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * Layout stage that puts itself in place of a holder's core layouter.
 * doLayout records whether the wrapped layouter can lay out the graph;
 * canLayout gives the owner the previous core layouter back and reports that result.
 */
class DeferredLayout extends DelegatingLayouter {
    CoreLayouter anchor;
    CoreLayouterHolder owner;
    boolean ready;

    DeferredLayout(CoreLayouterHolder owner) {
        // Stays true unless doLayout sees a graph the wrapped layouter cannot lay out. After that
        // it never turns true again.
        ready = true;
        this.owner = owner;
        anchor = owner.getCoreLayouter();
        owner.setCoreLayouter(this);
    }

    public void doLayout(LayoutGraph graph) {
        CoreLayouter real = anchor;
        if (!real.canLayout(graph)) {
            ready = false;
        }
    }

    /**
     * Puts back the core layouter taken in the constructor, so call it after doLayout.
     */
    public boolean canLayout(LayoutGraph graph) {
        owner.setCoreLayouter(anchor);
        return ready;
    }
}
