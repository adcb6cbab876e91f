/*
 * Accepts keys according to scope. Scope 0 accepts all. Scope 4 accepts an arc when first accepts
 * its source or its target. Scope 2 accepts keys that second accepts. A null filter accepts
 * everything in its scope.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

class ScopeFilter extends AbstractFilter {

	private final byte scope;
	private final Attributes first;
	private final Attributes second;
	
	ScopeFilter(byte scope, Attributes first, Attributes second) {
		this.scope =  scope;
		this.first = first;
		this.second = second;
	}
	
	public boolean getBool(Object key) {
		if (scope == 0) {
			return true;
		}
		if (scope == 4) {
			// Keys must be Arc instances under scope 4.
			Arc arc = (Arc)key;
			if (first == null || (first.getBool(arc.getSource()) || first.getBool(arc.getTarget()))) {
				return true;
			}
			return false;
		}
		if (scope == 2) {
			if (second == null || second.getBool(key)) {
				return true;
			}
			return false;
		}
		// Any scope other than 0, 2 or 4 fails here.
		throw new IllegalStateException("Unknown original router scope: " + scope);
	}

}
