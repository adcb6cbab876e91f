/*
 * Gives each key the labeling's endpoint box as its filter value; keys must be Arc instances.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Arc;

class RouterGetFilter extends AbstractFilter {
	
	private final AbstractLabeling labeling;
	
	RouterGetFilter(AbstractLabeling labeling) {
		this.labeling = labeling;
	}
	
	public Object get(Object key) {
		return labeling.getEndpointBox((Arc)key);
	}

}
