package app.layout.tree;

import java.util.Comparator;

import app.graph.Arc;
import app.layout2.LayoutGraph;

/**
 * Orders the arcs to the children of a node by the current x-coordinate of the children's
 * centres, so that a layout keeps the children in the order they have from left to right.
 */
class OffsetComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        Arc a1 = (Arc) o1, a2 = (Arc) o2;
        LayoutGraph graph = (LayoutGraph) a1.getGraph();
        return Double.compare(graph.getCenterX(a1.getTarget()), graph.getCenterX(a2.getTarget()));
    }
}
