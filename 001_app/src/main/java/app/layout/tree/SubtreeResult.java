package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;

/**
 * A {@link NodePlacement} seen through a strategy's matrix: the strategy works top down in its own
 * frame, and every coordinate, direction and move goes through the matrix into the drawing (a point
 * v of the frame is the point matrix * v of the drawing).
 */
public class SubtreeResult {
    private final Matrix2D transform;
    private final NodePlacement placement;

    public SubtreeResult(Matrix2D transform, NodePlacement placement) {
        this.transform = transform;
        this.placement = placement;
    }

    public Matrix2D getTransform() {
        return transform;
    }

    /**
     * The placement in the drawing's coordinates.
     */
    public NodePlacement getPlacement() {
        return placement;
    }

    public Node getNode() {
        return placement.getNode();
    }

    /**
     * The matrix times the point (x, y), the infinities kept.
     */
    static Distance apply(Matrix2D m, double x, double y) {
        return new Distance(term(m.get(0, 0), x) + term(m.get(0, 1), y), term(m.get(1, 0), x) + term(m.get(1, 1), y));
    }

    private static double term(double factor, double value) {
        return factor == 0 ? 0 : factor * value;
    }

    private Distance toFrame(double x, double y) {
        return apply(Matrix2D.getInverseOf(transform), x, y);
    }

    private Distance toDrawing(double x, double y) {
        return apply(transform, x, y);
    }

    /**
     * The bounds in this frame.
     */
    public Rectangle2D getBounds() {
        return frameBox(placement.getBounds());
    }

    /**
     * The root node's box in this frame.
     */
    public Rectangle2D getNodeBounds() {
        return frameBox(placement.getNodeBounds());
    }

    private Rectangle2D frameBox(Rectangle2D r) {
        Distance a = toFrame(r.getMinX(), r.getMinY()), b = toFrame(r.getMaxX(), r.getMaxY());
        return new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
            Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
    }

    public double getMinX() {
        return getBounds().getMinX();
    }

    public double getMaxX() {
        return getBounds().getMaxX();
    }

    public double getMinY() {
        return getBounds().getMinY();
    }

    public double getMaxY() {
        return getBounds().getMaxY();
    }

    public double getConnectorX() {
        return toFrame(placement.getConnectorX(), placement.getConnectorY()).getX();
    }

    public double getConnectorY() {
        return toFrame(placement.getConnectorX(), placement.getConnectorY()).getY();
    }

    /**
     * Moves the placement by (dx, dy) of this frame.
     */
    public void move(double dx, double dy) {
        Distance d = toDrawing(dx, dy);
        placement.move(d.getX(), d.getY());
    }

    /**
     * Leads the connector on to the point of this frame.
     */
    public void addTargetPoint(double x, double y) {
        Distance p = toDrawing(x, y);
        placement.addTargetPoint(p.getX(), p.getY());
    }

    public void addLineSegment(double x1, double y1, double x2, double y2) {
        Distance a = toDrawing(x1, y1), b = toDrawing(x2, y2);
        placement.addLineSegment(a.getX(), a.getY(), b.getX(), b.getY());
    }

    public void mergeWith(SubtreeResult other) {
        placement.mergeWith(other.placement);
    }

    public void updateConnectorShape() {
        placement.updateConnectorShape();
    }

    /**
     * Routes the arc from the parent into this subtree through the given bends of this frame.
     */
    public void routeIn(Arc arc, List bends) {
        List points = new ArrayList(bends.size());
        for (int i = 0; i < bends.size(); i++) {
            Distance p = (Distance) bends.get(i);
            points.add(toDrawing(p.getX(), p.getY()));
        }
        placement.routeIn(arc, points);
    }

    /**
     * The direction of the drawing that the direction of this frame points to.
     */
    public byte toDrawing(byte direction) {
        return direction(transform, direction);
    }

    /**
     * The direction of this frame that the direction of the drawing points to.
     */
    public byte toFrame(byte direction) {
        return direction(Matrix2D.getInverseOf(transform), direction);
    }

    static byte direction(Matrix2D m, byte direction) {
        if (direction < 0)
            return direction;
        DoubleVector[] sides = {DoubleVector.TOP, DoubleVector.RIGHT, DoubleVector.BOTTOM, DoubleVector.LEFT};
        DoubleVector d = sides[direction].transform(m);
        for (byte k = 0; k < 4; k++)
            if (sides[k].equals(d))
                return k;
        throw new IllegalArgumentException("no side for " + d);
    }

    /**
     * The border line of the side of this frame, in this frame's coordinates (a copy).
     */
    public BorderLine getBorderLine(int direction) {
        byte real = toDrawing((byte) direction);
        BorderLine line = placement.getBorderLine(real);
        boolean max = direction == NodePlacement.EAST || direction == NodePlacement.SOUTH;
        BorderLine result = new BorderLine();
        for (int i = 0; i < line.getSegmentCount(); i++) {
            double[] s = line.getSegment(i);
            Distance a, b;
            if (real == NodePlacement.NORTH || real == NodePlacement.SOUTH) {
                a = toFrame(s[0], s[2]);
                b = toFrame(s[1], s[2]);
            } else {
                a = toFrame(s[2], s[0]);
                b = toFrame(s[2], s[1]);
            }
            boolean alongX = direction == NodePlacement.NORTH || direction == NodePlacement.SOUTH;
            double p1 = alongX ? a.getX() : a.getY(), p2 = alongX ? b.getX() : b.getY();
            double value = alongX ? a.getY() : a.getX();
            result.add(Math.min(p1, p2), Math.max(p1, p2), value, max);
        }
        return result;
    }

    public String toString() {
        return "SubtreeResult[" + getBounds() + "]";
    }
}
