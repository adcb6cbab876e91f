package app.layout2;

import app.geom.DoubleRect;

/**
 * Checks shared by the layouters.
 */
public final class LayoutUtil {
    private LayoutUtil() {
    }

    /**
     * A box is invalid when a coordinate or its up vector is not a finite number, or its size is
     * negative.
     */
    public static boolean isInvalid(DoubleRect box) {
        return !finite(box.getAnchorX()) || !finite(box.getAnchorY()) || !finite(box.getUpX()) || !finite(box.getUpY())
            || !(box.getWidth() >= 0) || !(box.getHeight() >= 0);
    }

    private static boolean finite(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /**
     * Refuses a graph a layouter cannot read: null, or one with a node whose box has a coordinate
     * or size that is not a finite number.
     */
    public static void checkGraph(LayoutGraph graph) {
        if (graph == null)
            throw new IllegalArgumentException("graph is null");
        for (app.graph.NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            NodeLayout box = graph.getNodeBox(c.getFirst());
            if (!finite(box.getX()) || !finite(box.getY()) || !finite(box.getWidth()) || !finite(box.getHeight()))
                throw new IllegalArgumentException("Node " + c.getFirst() + " has an invalid box");
        }
    }

    /**
     * Removes the bends of every edge of the graph and moves its ends to the node centers.
     */
    public static void clearBends(LayoutGraph graph) {
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next()) {
            Polyline path = graph.getEdgePoints(c.edge());
            path.clear();
            path.setStart(new app.geom.Distance(0, 0));
            path.setEnd(new app.geom.Distance(0, 0));
        }
    }

    /**
     * Turns the path around, for an edge that is being reversed: bends in the opposite order and
     * the two end points swapped.
     */
    public static void reversePath(Polyline path) {
        int n = path.size();
        app.geom.Distance[] points = new app.geom.Distance[n];
        for (int i = 0; i < n; i++)
            points[i] = path.getPoint(i);
        for (int i = 0; i < n; i++)
            path.setPoint(i, points[n - 1 - i].getX(), points[n - 1 - i].getY());
        app.geom.Distance start = path.getStart();
        path.setStart(path.getEnd());
        path.setEnd(start);
    }

    /**
     * The node's box as a rectangle.
     */
    public static java.awt.geom.Rectangle2D getBounds(LayoutGraph graph, app.graph.Node node) {
        NodeLayout box = graph.getNodeBox(node);
        return new java.awt.geom.Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }
}
