/*
 * Filter that accepts an object only when it is held in the given set.
 */
package app.graph.layout.mapping;

import java.util.HashSet;

import app.config.AbstractFilter;

class MiriRaPredicate extends AbstractFilter {
	private final HashSet edgesToRoute;
	private final PathList owner;
	MiriRaPredicate(PathList owner, HashSet retain) {
		this.owner = owner;
		this.edgesToRoute = retain;
	}
	public boolean getBool(Object arc) {
		return edgesToRoute.contains(arc);
	}
}
