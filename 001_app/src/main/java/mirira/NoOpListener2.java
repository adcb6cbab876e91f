package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;

/**
 * A RowPlacer that places nothing. getCoreLayouter returns null, so callers must allow that.
 */
class NoOpListener2 implements RowPlacer {
    public void place(RoutingGraph rg) {
    }

    public void place(RoutingGraph rg, Attributes placementData) {
    }

    public CoreLayouter getCoreLayouter() {
        return null;
    }
}
