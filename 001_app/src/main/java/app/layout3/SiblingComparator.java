package app.layout3;

import java.util.Comparator;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;

/**
 * Orders arcs that meet at a point (a port) clockwise by the direction from the point to the
 * drawn position of the arc's other end, starting from one side: 0 up, 1 right, 2 down, 3 left.
 * An arc whose other end has no position goes last.
 */
class SiblingComparator implements Comparator {
    private final Distance port;
    private final int pos;
    private final OrthogonalEmbedding renderer;

    SiblingComparator(OrthogonalEmbedding renderer, Distance port, int pos) {
        this.renderer = renderer;
        this.port = port;
        this.pos = pos;
    }

    /**
     * Port and position are fixed at construction, so one instance serves one sibling group.
     * Elements must be Arc.
     */
    public int compare(Object o1, Object o2) {
        return Double.compare(angleOf((Arc) o1), angleOf((Arc) o2));
    }

    /**
     * The clockwise angle in [0, 2 pi) from the starting side to the arc's other end, or 7 when
     * that end has no position.
     */
    private double angleOf(Arc arc) {
        Node other = arc.getTarget();
        Distance p = renderer.getPosition(other);
        if (p == null || (p.x == port.x && p.y == port.y)) {
            other = arc.getSource();
            p = renderer.getPosition(other);
        }
        if (p == null)
            return 7;
        // with y growing downwards, atan2(dx, -dy) runs clockwise from up
        double angle = Math.atan2(p.x - port.x, port.y - p.y) - pos * Math.PI / 2;
        while (angle < 0)
            angle += 2 * Math.PI;
        while (angle >= 2 * Math.PI)
            angle -= 2 * Math.PI;
        return angle;
    }
}
