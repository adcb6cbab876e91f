package app.overlay;

import app.config.NodePredicate;

class NotInGraphFilter implements NodePredicate {

    NotInGraphFilter(Layer layer, EditableValue graph) {
        this.layer = layer;
        this.graph = graph;
    }

    /**
     * Accepts exactly those values that Layer.containsNode reports as absent.
     */
    public boolean accept(Object val) {
        return ! Layer.containsNode(layer, val, graph);
    }

    private final Layer layer;

    private final EditableValue graph;
}
