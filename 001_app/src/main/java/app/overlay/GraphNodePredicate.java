/*
 * Accepts a node only if the graph contains it; the node must be a Bend, or the cast throws.
 */
package app.overlay;

import app.config.NodePredicate;

class GraphNodePredicate implements NodePredicate {

    private final EditableValue graph;

    GraphNodePredicate(EditableValue graph) {
        this.graph = graph;
    }

    public boolean test(Object node) {
        return graph.contains((Bend) node);
    }

}
