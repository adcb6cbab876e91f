package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;

/**
 * A RowPlacer that places nothing. getLayouter returns null, so callers must allow that.
 */
class NoOpRowPlacer implements RowPlacer {
    public void applyStyle(RoutingGraph rg) {
    }

    public void routeEdges(RoutingGraph rg, Attributes placementData) {
    }

    public CoreLayouter getLayouter() {
        return null;
    }
}
