/*
 * Exposes each edge's minimum edge length as a double lookup, taking the edge's RoutingSettings
 * from the info provider.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Returns the minimum edge length from the routing settings of each edge.
 */
class EdgeValueMapper extends AbstractFilter {
    private final NodeEdgeInfoProvider ldp;

    private final EdgeLayoutContext context;

    EdgeValueMapper(final EdgeLayoutContext context,
                          final NodeEdgeInfoProvider ldp) {
        this.context = context;
        this.ldp = ldp;
    }

    public double getDouble(final Object arg0) {
        final RoutingSettings settings = ldp.getEdgeInfo((Arc) arg0).getRoutingSettings();
        // An edge without routing settings maps to 0.0; otherwise the settings' value applies,
        // which defaults to 20.
        return settings == null ? 0.0d : settings.getMinEdgeLength();
    }
}
