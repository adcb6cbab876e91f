/*
 * Measures how far apart two nodes are as the distance between their layout bounds, read from the
 * graph on every call through Rect.distanceTo.
 */
package mirira;

import app.geom.Rect;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.partition.Metric;

class EdgeDistance implements Metric {
    private final LayoutGraph g;
    private final EdgeRouter router;

    EdgeDistance(EdgeRouter router, LayoutGraph g) {
        this.router = router;
        this.g = g;
    }

    public double distance(Node n1, Node n2) {
        Rect nb1 = this.g.getNodeBounds(n1);
        Rect nb2 = this.g.getNodeBounds(n2);
        return nb1.distanceTo(nb2);
    }
}
