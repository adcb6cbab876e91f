/*
 * The same single apply signature as Pass; Reducer implements it.
 */
package app.graph.solver;

import app.sweep.LayoutContext;

public interface Phase {

	public abstract void apply(LayoutContext context, EdgeFilter left, EdgeFilter right);

}
