package app.graph.route;

import app.config.AbstractFilter;
import java.util.HashSet;

class FixedEdgeFilter2 extends AbstractFilter {

	private final HashSet fixedEdges;
	
	FixedEdgeFilter2(HashSet fixedEdges) {
		this.fixedEdges = fixedEdges;
	}
	
	/**
	 * Accepts a key only when it is not in the fixed-edge set.
	 */
	public boolean getBool(Object key) {
		return !fixedEdges.contains(key);
	}

}
