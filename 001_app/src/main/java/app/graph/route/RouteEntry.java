/*
 * Pairs an arc with its LabelItem. Both are package-visible and reassignable, while owner is
 * fixed.
 */
package app.graph.route;

import app.graph.Arc;

class RouteEntry {

	private final LayeredKind owner;
	Arc node;
	LabelItem label;
	
	public RouteEntry(LayeredKind owner, Arc node, LabelItem label) {
		this.owner = owner;
		this.node = node;
		this.label = label;
	}
	
}
