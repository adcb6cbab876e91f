package app.layout;

import app.graph.Node;
import app.overlay.EditableValue;

/** Orders the nodes of a table by their centres' x, as TreeLayout places them into columns. */
final class ChildFilter extends SweepLine {
    ChildFilter(TreeLayout layout, EditableValue graph) {
        super(layout, graph);
    }

    double coordinate(EditableValue graph, Node node) {
        return TreeLayout.getElement(graph, node).getCenterX();
    }
}
