/*
 * Orders nodes by the squared diagonal of their size, w² + h², with the largest first. Example:
 * 3x4 (25) comes before 1x1 (2). Ties go to the next comparator in the chain when one exists, and
 * otherwise compare as 0.
 */
package app.layout.group;

import app.geom.Bounds;
import app.graph.Node;
import app.layout2.LayoutGraph;

class NodeDistanceComparator extends DistanceComparatorBase {
    private final LayoutGraph graph;

    NodeDistanceComparator(LayoutGraph graph) {
        this.graph = graph;
    }

    public int compare(Object a, Object b) {
        Node n1 = (Node) a;
        Node n2 = (Node) b;
        Bounds b1 = graph.getNodeSize(n1);
        Bounds b2 = graph.getNodeSize(n2);

        // Squares keep the same order as the diagonal lengths without needing a square root.
        double l1 = b1.getHeight() * b1.getHeight() + b1.getWidth() * b1.getWidth();
        double l2 = b2.getHeight() * b2.getHeight() + b2.getWidth() * b2.getWidth();
        double l = l1 - l2;
        if (l > 0) {
            return -1;
        } else if (l < 0) {
            return 1;
        }
        if (getNext() != null) {
            return getNext().compare(a, b);
        }
        return 0;
    }
}
