package app.graph.group;

import java.util.List;

import app.graph.Graph;
import app.graph.NodeIterator;
import app.overlay.EditableValue;

/**
 * Hooks the selection model's dispatcher to each graph it visits (through StyleApplier) and collects
 * the graph's selected nodes.
 */
final class SelectedNodeCollector implements NodeVisitor {
    private final GraphSelectionModel model;
    private final List selected;

    SelectedNodeCollector(GraphSelectionModel model, List selected) {
        this.model = model;
        this.selected = selected;
    }

    public void visit(Graph graph) {
        new StyleApplier(model).visit(graph);
        if (graph instanceof EditableValue) {
            EditableValue g = (EditableValue) graph;
            for (NodeIterator it = g.selectedNodes(); it.hasCurrent(); it.next())
                selected.add(it.getFirst());
        }
    }
}
