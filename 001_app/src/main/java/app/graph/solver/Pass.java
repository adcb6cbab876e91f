/*
 * A step applied with a layout context and the left and right EdgeFilters.
 */
package app.graph.solver;

import app.sweep.LayoutContext;

public interface Pass {

	public abstract void apply(LayoutContext context, EdgeFilter left, EdgeFilter right);

}
