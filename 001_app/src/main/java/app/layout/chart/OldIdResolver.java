package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * <code>OldIdResolver</code> is an <code>AbstractFilter</code> which maps
 * keys to their old node ids.
 */
class OldIdResolver
	extends AbstractFilter {
	private final Attributes oldNodeIds;
	private final CoreLayouter chainKind;

	/**
	 * Creates a new <code>OldIdResolver</code> using the given
	 * <code>ChainKind</code> and an <code>oldNodeIds</code>
	 * <code>Attributes</code> instance.
	 */
	OldIdResolver(CoreLayouter chainKind, Attributes oldNodeIds) {
		this.chainKind = chainKind;
		this.oldNodeIds = oldNodeIds;
	}

	/**
	 * Looks up the given key in the <code>oldNodeIds</code> map or returns the
	 * key if no entry is found.
	 */
	public Object get(Object pKey) {
		// A missing entry and one mapped to null both fall back to the key itself, so keys without
		// an old id pass through unchanged.
		Object old = oldNodeIds.get(pKey);
		return old != null ? old : pKey;
	}
}
