package app.layout.chart;

import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * Installs itself as the core layouter of a holder. doLayout records whether
 * the delegate core layouter can lay out the graph; canLayout restores the
 * holder's previous core layouter and returns that result.
 *
 */
class GuardedLayout extends DelegatingLayouter {

    CoreLayouter inner;

    CoreLayouterHolder manager;

    boolean allowed = true;

    /**
     * The holder's current core layouter is saved and then replaced by this object. canLayout puts
     * the saved one back.
     */
    GuardedLayout(CoreLayouterHolder manager) {
        this.manager = manager;
        this.inner = manager.getCoreLayouter();
        manager.setCoreLayouter(this);
    }

    /**
     * Nothing is laid out here. Only the delegate's canLayout answer is recorded.
     */
    public void doLayout(LayoutGraph theGraph) {
        // if the core layouter cannot handle the graph, canLayout() returns false
        if (!inner.canLayout(theGraph))
            allowed = false;

    }

    /**
     * Calling this restores the holder's original core layouter as a side effect, so it should be
     * called once after doLayout.
     */
    public boolean canLayout(LayoutGraph theGraph) {
        manager.setCoreLayouter(this.inner);
        return allowed;
    }

}
