/*
 * Resolves keys through an optional attribute mapping; apply stores that mapping on the owning
 * graph under the mapper key, or removes the attribute when there is none.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Graph;
import app.layout2.routing.LayoutKeys;

/**
 * Maps keys through an optional attribute mapping, falling back to the key
 * itself.
 */
class FallbackMapper extends AbstractFilter {

	private Attributes fallback;
	private final Graph owner;
	

	FallbackMapper(Graph owner, Attributes fallbackMapper) {
		this.owner = owner;
		fallback = fallbackMapper;
	}

	void apply() {
		if (fallback != null) {
			owner.setAttribute(LayoutKeys.MAPPER_KEY, fallback);
		} else {
			owner.removeAttribute(LayoutKeys.MAPPER_KEY);
		}
	}
	
	public Object get(Object key) {
		Object resolved = null;
		if(fallback!=null) {
			resolved = fallback.get(key);
		} 
		// A missing mapping or a null lookup yields the key itself, so a non-null key never
		// resolves to null.
		return resolved!=null ? resolved : key;
	}
}
