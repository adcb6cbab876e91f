/*
 * Presents the layout engine's per-arc edge states as an integer attribute keyed by arc.
 */
package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.Arc;

class EdgeTypeView extends AbstractFilter {
	private final GraphLayoutEngine engine;

	EdgeTypeView(GraphLayoutEngine engine) {
		this.engine = engine;
	}

	public int getInt(Object key) {
		// Looked up on each call, so later state changes are seen.
		return GraphLayoutEngine.edgeStatesOf(engine).stateOf((Arc)key);
	}
}
