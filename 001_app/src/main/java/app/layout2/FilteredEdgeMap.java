package app.layout2;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

/**
 * The edge form of {@link FilteredNodeMap}: maps edges managed by a <code>GraphModelBuilder</code>
 * to their stored targets, optionally resolved through a further provider. Other keys yield
 * <code>null</code>.
 */
class FilteredEdgeMap extends AbstractFilter {
    private final Attributes origEdgeProvider;
    private final GraphModelBuilder outer;

    FilteredEdgeMap(GraphModelBuilder outer, Attributes origEdgeProvider) {
        this.outer = outer;
        this.origEdgeProvider = origEdgeProvider;
    }

    public Object get(Object original) {
        Object result = null;
        if (original instanceof Arc) {
            Object target = GraphModelBuilder.edgeTargetsOf(outer).get(original);
            if (target != null)
                result = origEdgeProvider != null ? origEdgeProvider.get(target) : target;
        }
        return result;
    }
}
