/*
 * A graph node that can carry a ConnectionEnd and registers itself with that end. newNode builds a
 * node from a copy of the end when the target graph is an EditableValue, so the new node does not
 * share the end. toString shows the end's label text when the end has labels and the text is
 * non-empty; otherwise it falls back to the default.
 */
package app.overlay;

import app.graph.Graph;
import app.graph.Node;

class NodeLabelWrapper extends Node {
    ConnectionEnd source;

    protected NodeLabelWrapper(EditableValue editableValue, ConnectionEnd connectionEnd) {
        super(editableValue);
        if (connectionEnd != null) {
            this.source = connectionEnd;
            connectionEnd.attachWrapper(this);
        }

    }

    public EditableValue getWrappedNode() {
        return (EditableValue) this.getGraph();
    }

    public Node newNode(Graph graph) {
        return graph instanceof EditableValue && this.source != null ?
                ((EditableValue) graph).createNode(this.source.copy()) : super.newNode(graph);
    }

    public String toString() {
        if (this.source != null && this.source.getLabelCount() > 0) {
            String string = this.source.getLabelText();
            if (string != null && string.length() > 0) {
                return string;
            }
        }

        return super.toString();
    }
}
