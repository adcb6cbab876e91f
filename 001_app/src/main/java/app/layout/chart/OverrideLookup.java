package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * <code>OverrideLookup</code> combines the overrides of an
 * <code>OverrideHolder</code> with another <code>Attributes</code> lookup.
 */
class OverrideLookup
	extends AbstractFilter {
	/**
	 * A key mapped to null in the overrides counts as absent and falls through to the original
	 * descriptor.
	 */
	private final Attributes originalDescriptor;
	private final OverrideHolder owner;

	/**
	 * Creates a new <code>OverrideLookup</code> which first looks up in the
	 * overrides of the given owner. If the key is not found or mapped to
	 * <code>null</code> then the look up is transfered to the given
	 * <code>Attributes</code>.
	 */
	OverrideLookup(OverrideHolder owner, Attributes originalDescriptor) {
		this.owner = owner;
		this.originalDescriptor = originalDescriptor;
	}

	/**
	 * Looks up the key.
	 */
	public Object get(Object key) {
		// The overrides are looked up again on each call, so changes to the owner's overrides show
		// up in later lookups.
		if (OverrideHolder.overridesOf(owner).get(key) != null) {
			return OverrideHolder.overridesOf(owner).get(key);
		} else {
			return originalDescriptor.get(key);
		}
	}
}
