/*
 * Adapts EdgeLayoutContext into a lookup filter: get casts each key to an Arc and returns the
 * context's route for that edge.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Returns the route of each edge.
 */
class EdgeMapper extends AbstractFilter {
    private final EdgeLayoutContext context;

    EdgeMapper(final EdgeLayoutContext context) {
        this.context = context;
    }

    public Object get(final Object arg0) {
        return context.getRoute((Arc) arg0);
    }

}
