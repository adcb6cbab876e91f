package app.layout.chart;

import app.config.AbstractFilter;
import java.util.HashMap;

class MappingTable
	extends AbstractFilter {
	private HashMap entries = new HashMap();

	public MappingTable() {
	}

	/**
	 * Only EndpointEvent keys are accepted, although get answers null for any key without an entry.
	 */
	public boolean accepts(Object key) {
		return key instanceof EndpointEvent;
	}

	public Object get(Object key) {
		return entries.get(key);
	}

	public void put(EndpointEvent key, Object value) {
		entries.put(key, value);
	}
}
