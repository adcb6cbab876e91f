package app.layout2;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;

/**
 * Maps nodes managed by a <code>GraphModelBuilder</code> to their stored targets,
 * optionally resolved through a further provider. Other keys yield <code>null</code>.
 */
class FilteredNodeMap extends AbstractFilter {
    private final Attributes origNodeProvider;
    private final GraphModelBuilder outer;

    FilteredNodeMap(GraphModelBuilder outer, Attributes origNodeProvider) {
        this.outer = outer;
        this.origNodeProvider = origNodeProvider;
    }

    /**
     * Non-node keys and nodes without a stored target yield null. With a further provider, its
     * value for the target is returned, which may also be null.
     */
    public Object get(Object original) {
        Object result = null;
        if (original instanceof Node) {
            Object target = GraphModelBuilder.nodeTargetsOf(outer).get(original);
            if (target != null) {
                // Without a further provider the stored target itself is the result.
                if (this.origNodeProvider != null) {
                    result = this.origNodeProvider.get(target);
                } else {
                    result = target;
                }
            }
        }

        return result;
    }
}
