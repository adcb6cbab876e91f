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
}
