/*
 * Orders hierarchy models by the position of their graph nodes: the layout plan maps each model to
 * a node, and the nodes' y coordinates are compared when vertical, their x coordinates otherwise,
 * through ArraySorter.compare.
 */
package app.layout;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Node;
import app.overlay.EditableValue;

class NodeOrderComparator implements Comparator {

    private LayoutPlan grouping;
    private EditableValue graph;
    private boolean vertical;

    NodeOrderComparator(boolean vertical, LayoutPlan grouping, EditableValue graph) {
        this.vertical = vertical;
        this.grouping = grouping;
        this.graph = graph;
    }

    public int compare(Object o1, Object o2) {
        Node node1 = grouping.getNode((HierarchyModel) o1);
        Node node2 = grouping.getNode((HierarchyModel) o2);
        return vertical
                    ? ArraySorter.compare(graph.getY(node1), graph.getY(node2))
                    : ArraySorter.compare(graph.getX(node1), graph.getX(node2));
    }

}
