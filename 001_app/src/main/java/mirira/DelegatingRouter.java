/*
 * Plugs an EdgeRouter into LayouterBase: the base class is built over the given CoreLayouter, and
 * layoutGraph passes each graph to router.route.
 */
package mirira;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout.LayouterBase;

class DelegatingRouter extends LayouterBase {
    private final EdgeRouter router;

    DelegatingRouter(EdgeRouter router, CoreLayouter layouter) {
        super(layouter);
        this.router = router;
    }

    protected void layoutGraph(LayoutGraph graph) {
        this.router.route(graph);
    }
}
