/*
 * Filter that accepts a key only when the given set of subgraph nodes contains it.
 */
package app.graph.layout.mapping;

import java.util.HashSet;

import app.config.AbstractFilter;

class SubgraphNodePredicate extends AbstractFilter {
	private final HashSet subgraphNodes;
	private final PathList owner;
	SubgraphNodePredicate(PathList owner, HashSet nodes) {
		this.owner = owner;
		this.subgraphNodes = nodes;
	}
	public boolean getBool(Object key) {
		return subgraphNodes.contains(key);
	}
}
