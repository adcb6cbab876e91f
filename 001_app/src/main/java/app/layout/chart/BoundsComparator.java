/*
 * Orders nodes by their center point in the layout graph, by x first and then by y, returning -1,
 * 0 or 1.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;

class BoundsComparator implements Comparator {
    private LayoutGraph graph;

    BoundsComparator(LayoutGraph n) {
        this.graph = n;
    }

    public int compare(Object o1, Object o2) {
        Node n1 = (Node) o1;
        Node n2 = (Node) o2;
        Distance d1 = this.graph.getCenter(n1);
        Distance d2 = this.graph.getCenter(n2);
        if (d1.getX() < d2.getX()) {
            return -1;
        }
        if (d1.getX() > d2.getX()) {
            return 1;
        }
        // Reached only when neither x is smaller nor larger; e.g. centers (3,7) and (3,2) give 1.
        if (d1.getY() < d2.getY()) {
            return -1;
        }
        if (d1.getY() > d2.getY()) {
            return 1;
        }
        return 0;
    }
}
