package app.layout.chart;

import app.config.AbstractFilter;
import java.util.HashMap;

class MappingTable
	extends AbstractFilter {
	private HashMap entries = new HashMap();

	public MappingTable() {
	}

	/**
	 * Only LayoutNode keys are accepted, although get answers null for any key without an entry.
	 */
	public boolean accepts(Object key) {
		return key instanceof LayoutNode;
	}

	public Object get(Object key) {
		return entries.get(key);
	}

	public void put(LayoutNode key, Object value) {
		entries.put(key, value);
	}
}
