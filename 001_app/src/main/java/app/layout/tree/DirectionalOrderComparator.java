package app.layout.tree;

import java.util.Comparator;

import app.graph.Arc;
import app.layout2.LayoutGraph;

/**
 * Orders the arcs to the children of a node by where the children stand now: by the x of their
 * centres, or by the y where the children follow each other vertically; a sign of -1 turns the
 * order round. The rotatable strategies use it to keep the order of a sketch in their frame.
 */
class DirectionalOrderComparator implements Comparator {
    private final boolean vertical;
    private int sign = 1;

    DirectionalOrderComparator(boolean vertical) {
        this.vertical = vertical;
    }

    void setSign(int sign) {
        this.sign = sign < 0 ? -1 : 1;
    }

    public int compare(Object o1, Object o2) {
        Arc a1 = (Arc) o1, a2 = (Arc) o2;
        LayoutGraph graph = (LayoutGraph) a1.getGraph();
        double c1 = vertical ? graph.getCenterY(a1.getTarget()) : graph.getCenterX(a1.getTarget());
        double c2 = vertical ? graph.getCenterY(a2.getTarget()) : graph.getCenterX(a2.getTarget());
        return sign * Double.compare(c1, c2);
    }
}
