/*
 * Lookup that forwards every key except the outer layout's dummy node to that layout's saved
 * listener; identity (==) decides.
 */
package app.layout.tree;

import app.config.AbstractFilter;

class NodeLookupMap extends AbstractFilter {

	private final TreeLayout outer;

	NodeLookupMap(final TreeLayout _outer) {
		outer = _outer;
	}

	// The dummy node is mapped onto itself.
	public Object get(final Object key) {
		return key == TreeLayout.getDummyNode(outer) ? key : TreeLayout.getSavedListener(outer).get(key);
	}

}
