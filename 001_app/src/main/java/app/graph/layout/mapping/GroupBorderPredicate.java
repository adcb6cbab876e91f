/*
 * Node filter that accepts the given border dummy and otherwise uses the boolean in the group map,
 * rejecting any other node when there is no map.
 */
package app.graph.layout.mapping;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;

class GroupBorderPredicate extends AbstractFilter {
	private final Node borderDummy;
	private final Attributes groupMap;
	private final PathList owner;

	GroupBorderPredicate(PathList owner, Node dummy, Attributes map) {
		this.owner = owner;
		borderDummy = dummy;
		groupMap = map;
	}

	public boolean getBool(Object node) {
		if (node == borderDummy)
			return true;
		return groupMap != null ? groupMap.getBool(node) : false;
	}
}
