/*
 * Read-only lookup that answers from the given map whenever it contains the key, even when the key
 * maps to null. Otherwise it falls back to the outer pass's upper-labels map.
 */
package app.layout.tree;

import java.util.HashMap;

import app.config.AbstractFilter;

class FallbackPortMap extends AbstractFilter {

	private final HashMap anySideSourcePortConstraints;
	private final RadialLayoutPass outer;

	FallbackPortMap(final RadialLayoutPass _outer, final HashMap _anySideSourcePortConstraints) {
		outer = _outer;
		anySideSourcePortConstraints = _anySideSourcePortConstraints;
	}

	public Object get(final Object key) {
		return anySideSourcePortConstraints.containsKey(key) ? anySideSourcePortConstraints.get(key): RadialLayoutPass.getUpperLabels(outer).get(key);

	}

}
