package app.graph.group;

import app.graph.Graph;
import app.overlay.EditableValue;

/** Unhooks the selection model's dispatcher from each graph it visits. */
final class SelectionReleaser implements NodeVisitor {
    private final GraphSelectionModel model;

    SelectionReleaser(GraphSelectionModel model) {
        this.model = model;
    }

    public void visit(Graph graph) {
        SelectionSyncListener dispatcher = GraphSelectionModel.getDispatcher(model);
        graph.removeGraphListener(dispatcher);
        if (graph instanceof EditableValue)
            ((EditableValue) graph).removeSelectionListener(dispatcher);
    }
}
