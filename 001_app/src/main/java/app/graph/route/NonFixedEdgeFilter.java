/*
 * Accepts a key only when it is absent from fixedEdges, so every fixed edge reads false.
 */
package app.graph.route;

import app.config.AbstractFilter;
import java.util.HashSet;

class NonFixedEdgeFilter extends AbstractFilter {

	private final HashSet fixedEdges;
	
	NonFixedEdgeFilter(HashSet fixedEdges) {
		this.fixedEdges = fixedEdges;
	}
	
	public boolean getBool(Object key) {
		return !fixedEdges.contains(key);
	}

}
