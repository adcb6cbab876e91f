package app.graph.solver;

import app.sweep.LayoutContext;

/**
 * Sees the filters of a compaction before their ranks are assigned, and may add constraints.
 */
public interface Observer {
    void apply(LayoutContext context, EdgeFilter left, EdgeFilter right);
}
