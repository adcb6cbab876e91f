package app.layout2;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;

/* package */
class OverlayAttributes extends app.config.AbstractFilter {

	/**
	 * Collects writes in an overlay on top of the graph's attributes under key, so reads see new
	 * values first.
	 */
	private Graph target;
	private IntMap overlay;
	private Attributes base;
	private Object key;
	
	/* package */ OverlayAttributes(Graph g, Object key) {
		target = g;
		this.key = key;
		base = target.getAttributes(key);
		overlay = target.newIntMap();
	}
	
	/* package */ void commit() {
		// Hands the overlay map back to the graph, then puts back the attributes that were under key
		// at creation, or removes them if there were none.
		target.disposeIntMap(overlay);
		// re-assign original attributes
		if (base != null) target.setAttributes(key, base);
		else target.removeAttributes(key);
	}

	// values in the overlay take precedence over the original attributes
	public Object get(Object key) {
		if (base != null) {
			Object o = overlay.get(key);
			return (o != null) ? o : base.get(key);
		}
		else return overlay.get(key);
	}
	
	public boolean getBool(Object key) {
		if (base != null) {
			// A key is taken from the overlay only if its object value is non-null there, else
			// from base.
			return (overlay.get(key) != null) ? overlay.getBool(key) : base.getBool(key);
		}
		else return overlay.getBool(key);
	}
	
	public void put(Object key, Object value) {
		overlay.put(key, value);
	}

	public void putBool(Object key, boolean flag) {
		overlay.setBool(key, flag);
	}

}
