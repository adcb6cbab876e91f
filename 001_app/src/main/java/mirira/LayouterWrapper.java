/*
 * Adapts a CoreLayouter to RowPlacer: applyStyle does nothing, and routeEdges runs the layouter on
 * the context's layout graph, ignoring the bundle attributes and skipping a null layouter.
 */
package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;

class LayouterWrapper implements RowPlacer {
    private final CoreLayouter layouter;

    LayouterWrapper(CoreLayouter layouter) {
        this.layouter = layouter;
    }

    public void applyStyle(RoutingGraph ctx) {
    }

    public void routeEdges(RoutingGraph ctx, Attributes bundles) {
        if (this.layouter != null) {
            this.layouter.doLayout(ctx.getLayoutGraph());
        }

    }

    public CoreLayouter getLayouter() {
        return this.layouter;
    }
}
