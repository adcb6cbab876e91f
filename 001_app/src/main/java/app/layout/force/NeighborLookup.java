/*
 * Supplies a CompositeStep with the steps for one node by looking the node's key up in the
 * attributes a subclass picks from the layout graph, giving an empty list when either the
 * attributes or the node's entry is missing.
 */
package app.layout.force;

import java.util.Collections;
import java.util.List;

import app.graph.Attributes;
import app.layout2.LayoutGraph;

abstract class NeighborLookup extends CompositeStep {
    @Override
    protected List collectSteps(LayoutNodeView node, LayoutContext context) {
        Attributes attributes = attributesOf(context.getGraphContext().getLayoutGraph());
        if (attributes == null) {
            return Collections.EMPTY_LIST;
        }
        List list = (List) attributes.get(node.getKey());
        if (list == null) {
            return Collections.EMPTY_LIST;
        } else {
            // The stored list itself is returned, not a copy.
            return list;
        }
    }

    protected abstract Attributes attributesOf(LayoutGraph graph);
}
