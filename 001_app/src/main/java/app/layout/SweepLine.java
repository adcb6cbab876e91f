package app.layout;

import java.util.Comparator;

import app.graph.Node;
import app.overlay.EditableValue;

/** Orders the nodes of a table by their centres' y, as TreeLayout places them into rows. */
class SweepLine implements Comparator {
    private final EditableValue graph;

    SweepLine(TreeLayout layout, EditableValue graph) {
        this.graph = graph;
    }

    public int compare(Object a, Object b) {
        return Double.compare(coordinate(graph, (Node) a), coordinate(graph, (Node) b));
    }

    double coordinate(EditableValue graph, Node node) {
        return TreeLayout.getElement(graph, node).getCenterY();
    }
}
