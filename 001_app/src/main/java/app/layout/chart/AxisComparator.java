/*
 * Orders Node objects by their center in a LayoutGraph, using center x as the main key and center
 * y to break ties, or y first and then x when reverse is set.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;

class AxisComparator implements Comparator {
    LayoutGraph graph;
    boolean reverse;

    AxisComparator(LayoutGraph graph, boolean reverse) {
        this.graph = graph;
        this.reverse = reverse;
    }

    public int compare(Object o1, Object o2) {
        Node n1 = (Node) o1;
        Node n2 = (Node) o2;
        int c = !this.reverse ? ArraySorter.compare(this.graph.getCenterX(n1), this.graph.getCenterX(n2)) : ArraySorter.compare(this.graph.getCenterY(n1), this.graph.getCenterY(n2));
        // Only equal main coordinates fall through to the other axis; e.g. centers (5,9) and (5,2)
        // are decided by comparing 9 with 2.
        if (c != 0) {
            return c;
        }
        return !this.reverse ? ArraySorter.compare(this.graph.getCenterY(n1), this.graph.getCenterY(n2)) : ArraySorter.compare(this.graph.getCenterX(n1), this.graph.getCenterX(n2));
    }
}
