/*
 * Graph edge tied to a ConnectorBase: construction links the connector back to the edge, unlinking
 * clears that link, and copies into an EditableValue take the connector's partner.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class RoutedEdge extends Arc {

    ConnectorBase connector;

    protected RoutedEdge(EditableValue graph, Node source, Arc prevSource, Node target, Arc prevTarget, int visibility, int role, ConnectorBase connector) {
        super(graph, source, prevSource, target, prevTarget, visibility, role);
        if (connector != null) {
            this.connector = connector;
            connector.setEdge(this);
        }
    }

    public EditableValue getGraph3() {
        return (EditableValue) getGraph();
    }

    @Override
    public Arc create(Graph graph, Node source, Node target) {
        if (graph instanceof EditableValue) {
            // The copy gets this connector's partner rather than this connector; an edge without a
            // connector copies without one.
            return new RoutedEdge((EditableValue) graph, source, null, target, null, 0, 0, this.connector == null ? null : this.connector.getPartner());
        }
        return super.create(graph, source, target);
    }

    @Override
    protected void unlink() {
        super.unlink();
        // An edge built without a connector skips the clearing.
        if (this.connector != null) {
            this.connector.clearEdge();
        }
    }
}
