package app.layout;

import java.util.Comparator;

import app.overlay.EditableValue;

/**
 * Orders tables along the axis TreeLayout stacks them on: by their nodes' x when not flipped, by y
 * when flipped.
 */
final class SiblingComparator implements Comparator {
    private final boolean unflipped;
    private final LayoutPlan plan;
    private final EditableValue graph;

    SiblingComparator(boolean unflipped, LayoutPlan plan, EditableValue graph) {
        this.unflipped = unflipped;
        this.plan = plan;
        this.graph = graph;
    }

    public int compare(Object a, Object b) {
        return Double.compare(coordinate(a), coordinate(b));
    }

    private double coordinate(Object entry) {
        app.overlay.ConnectionEnd element = TreeLayout.getElement(graph, plan.getNode((HierarchyModel) entry));
        return unflipped ? element.getX() : element.getY();
    }
}
