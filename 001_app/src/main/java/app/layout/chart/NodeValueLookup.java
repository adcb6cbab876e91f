package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.layout2.PortConstraint;

/**
 * <code>NodeValueLookup</code> is an <code>AbstractFilter</code> which gets
 * a <code>PortConstraint</code> for an <code>Edge</code>.
 */
class NodeValueLookup
	extends AbstractFilter {
	private final RoutingFlags flags;

	/**
	 * Creates a new <code>NodeValueLookup</code>.
	 */
	NodeValueLookup(RoutingFlags flags) {
		this.flags = flags;
	}

	/**
	 * Returns the <code>PortConstraint</code> for the given <code>Edge</code>.
	 */
	public Object get(Object o) {
		// The key must be an Arc or the cast throws. The constraint is derived from the routing
		// flags on every call and not cached here.
		return PortConstraint.create(
			(byte) 0,
			RoutingFlags.routeFlags(flags, (Arc)o, false));
	}
}
