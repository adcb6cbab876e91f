package app.overlay;

import app.config.NodePredicate;

class NotInGraphFilter implements NodePredicate {

    NotInGraphFilter(TraversalFilter layer, EditableValue graph) {
        this.layer = layer;
        this.graph = graph;
    }

    /**
     * Accepts exactly those values that the traversal filter does not match.
     */
    public boolean test(Object val) {
        return ! layer.matches(val, graph);
    }

    private final TraversalFilter layer;

    private final EditableValue graph;
}
