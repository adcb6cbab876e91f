/*
 * Filter that reports, for a Node, whether the graph context treats it as a group node, either as
 * a primitive boolean or as a Boolean object.
 */
package app.graph.group;

import app.config.AbstractFilter;
import app.graph.Node;

class GroupNodeValueAccessor extends AbstractFilter {

    GroupNodeValueAccessor(GraphContext context) {
        this.context = context;
    }

    public boolean getBool(Object instance) {
        return context.isGroupNode((Node) instance);
    }

    public Object get(Object instance) {
        return context.isGroupNode((Node) instance) ? Boolean.TRUE
                : Boolean.FALSE;
    }

    private final GraphContext context;
}
