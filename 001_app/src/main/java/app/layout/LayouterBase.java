package app.layout;

import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * A layout stage: the core layouter runs first, then the stage's own step on the graph it left.
 */
public abstract class LayouterBase extends DelegatingLayouter {

    protected LayouterBase(CoreLayouter layouter) {
        super(layouter);
    }

    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
        layoutGraph(graph);
    }

    protected abstract void layoutGraph(LayoutGraph graph);
}
