/*
 * Supplies an arc's bounds to a sweep in one of two ways. The bounds are either fixed at
 * construction, with isFixed true, or read from the SweepInput on the first getBounds call and
 * cached for later calls.
 */
package mirira;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Arc;

class LazyEdgeBounds implements SweepHandler {
    private Arc edge;
    private SweepInput source;
    private Rect bounds;
    private boolean fixed;

    LazyEdgeBounds(Arc edge, SweepInput source) {
        this.edge = edge;
        this.source = source;
    }

    LazyEdgeBounds(Arc edge, Rect bounds) {
        this.edge = edge;
        this.bounds = bounds;
        this.fixed = true;
    }

    Arc getEdge() {
        return this.edge;
    }

    boolean isFixed() {
        return this.fixed;
    }

    public Rect getBounds() {
        if (this.bounds == null) {
            this.bounds = this.source.getBounds();
        }

        return this.bounds;
    }
}
