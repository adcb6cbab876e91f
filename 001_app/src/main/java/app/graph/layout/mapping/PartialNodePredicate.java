/*
 * Filter that accepts an object only when the given set of partial nodes contains it.
 */
package app.graph.layout.mapping;

import java.util.HashSet;

import app.config.AbstractFilter;

class PartialNodePredicate extends AbstractFilter {
	private final HashSet partialNodes;
	private final PathList owner;
	PartialNodePredicate(PathList owner, HashSet hashSet) {
		this.owner = owner;
		this.partialNodes = hashSet;
	}
	public boolean getBool(Object obj) {
		return partialNodes.contains(obj);
	}
}
