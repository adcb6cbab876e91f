/*
 * Connects a graph to a selection model. Each visited graph gets the model's dispatcher as a graph
 * listener, and editable graphs also get it as their selection listener.
 */
package app.graph.group;

import app.overlay.EditableValue;
import app.overlay.SelectionListener;
import app.graph.Graph;

class StyleApplier implements NodeVisitor {
    private final GraphSelectionModel model;

    StyleApplier(GraphSelectionModel model) {
        this.model = model;
    }

    public void visit(Graph element) {
        element.addGraphListener(GraphSelectionModel.getDispatcher(this.model));
        if (element instanceof EditableValue) {
            ((EditableValue) element).setListener((SelectionListener) GraphSelectionModel.getDispatcher(this.model));
        }

    }
}
