/*
 * Adapts EdgeLayoutContext into a lookup filter: get casts each key to an Arc and returns the
 * context's style for it.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Returns the style of each edge.
 */
class EdgeStyleMapper extends AbstractFilter {
    private final EdgeLayoutContext context;

    EdgeStyleMapper(final EdgeLayoutContext context) {
        this.context = context;
    }

    public Object get(final Object arg0) {
        return context.getStyle((Arc) arg0);
    }

}
