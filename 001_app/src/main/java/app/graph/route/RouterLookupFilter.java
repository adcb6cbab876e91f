/*
 * Gives each Arc key the route returned by the labeling's lookupRoute as its filter value.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Arc;

class RouterLookupFilter extends AbstractFilter {
	
	private final AbstractLabeling router;
	
	RouterLookupFilter(AbstractLabeling router) {
		this.router = router;
	}
	
	public Object get(Object key) {
		return router.lookupRoute((Arc)key);
	}

}
