/*
 * Data map whose get returns each key as its own value.
 */
package app.graph.layout.mapping;

import app.config.AbstractFilter;

class IdentityMapper extends AbstractFilter {
	private final PathList owner;
	IdentityMapper(PathList owner) {
		this.owner = owner;
	}
	public Object get(Object key) {
		return key;
	}
}
