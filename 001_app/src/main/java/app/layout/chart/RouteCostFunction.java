/*
 * For each arc, builds a PortConstraint from a zero byte and the route flags that
 * RoutingFlags.routeFlags computes for that arc with its last argument true.
 */
package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.layout2.PortConstraint;

class RouteCostFunction extends AbstractFilter
{
    private final RoutingFlags flags;

    RouteCostFunction(RoutingFlags routingFlags)
    {
        this.flags = routingFlags;
    }

    @Override
    public Object get(Object object)
    {
        Arc arc = (Arc)object;
        return PortConstraint.create((byte)0, RoutingFlags.routeFlags(this.flags, arc, true));
    }
}
