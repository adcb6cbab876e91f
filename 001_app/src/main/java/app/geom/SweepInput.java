package app.geom;

/**
 * An immutable line segment from a start point to an end point.
 */
public class SweepInput implements SweepHandler {
    private final Distance start;
    private final Distance end;

    public SweepInput(Distance start, Distance end) {
        this.start = start;
        this.end = end;
    }

    public Distance getStart() {
        return start;
    }

    public Distance getEnd() {
        return end;
    }

    public Distance getFirstPoint() {
        return start;
    }

    public Distance getSecondPoint() {
        return end;
    }

    public Distance getFirst() {
        return start;
    }

    public Distance getSecond() {
        return end;
    }

    /**
     * Whether the segment (sx, sy)-(tx, ty) meets the box from (x1, y1) to (x2, y2).
     */
    public static boolean rectIntersects(double x1, double y1, double x2, double y2, double sx, double sy, double tx, double ty) {
        return DoubleRect.intersects(new Rect(x1, y1, x2 - x1, y2 - y1), new SweepInput(new Distance(sx, sy), new Distance(tx, ty)), 0);
    }

    /**
     * Whether the segment reaches into the box in x and in y (see the static form).
     */
    public boolean overlaps(Rect box) {
        return overlaps(box.x, box.y, box.x + box.width, box.y + box.height, start.x, start.y, end.x, end.y);
    }

    /**
     * Whether the segment meets the box (touching its border counts).
     */
    public boolean intersects(Rect box) {
        return DoubleRect.intersects(box, this, 0);
    }

    /**
     * Whether the point lies on the segment, within a thousandth.
     */
    public boolean contains(Distance p) {
        double dx = end.x - start.x, dy = end.y - start.y, length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0)
            return p.distanceTo(start) < 0.001;
        double cross = Math.abs(dx * (p.y - start.y) - dy * (p.x - start.x)) / length;
        double along = (dx * (p.x - start.x) + dy * (p.y - start.y)) / length;
        return cross < 0.001 && along > -0.001 && along < length + 0.001;
    }

    /**
     * The box that just holds the segment.
     */
    public Rect getBounds() {
        return new Rect(start, end);
    }

    /**
     * Whether the segment takes part in a sweep (chart's EdgeNodeEntry reads it as its enabled
     * state); a segment does not change once made, so it always does.
     */
    public boolean isActive() {
        return true;
    }

    /** The segment's middle. */
    public Distance getCenter() {
        return Distance.midpoint(start, end);
    }

    /** The segment's run from its start to its end as a vector. */
    public Interval getDirection() {
        return new Interval(start, end);
    }

    /**
     * How far the segment runs along x (negative leftwards) and along y.
     */
    public double getDx() {
        return end.x - start.x;
    }

    public double getDy() {
        return end.y - start.y;
    }

    public double length() {
        return Distance.distance(start, end);
    }

    /** Whether the segment runs horizontally (both ends at one y). */
    public boolean isHorizontal() {
        return Math.abs(start.y - end.y) < 1e-9;
    }

    /** Whether the segment runs vertically (both ends at one x). */
    public boolean isVertical() {
        return Math.abs(start.x - end.x) < 1e-9;
    }

    /**
     * The point the two segments share, or null when they do not meet or overlap in more than a
     * point.
     */
    public static Distance intersect(SweepInput s, SweepInput t) {
        double rX = s.end.x - s.start.x, rY = s.end.y - s.start.y;
        double qX = t.end.x - t.start.x, qY = t.end.y - t.start.y;
        double denom = rX * qY - rY * qX;
        if (denom == 0)
            return null;
        double dx = t.start.x - s.start.x, dy = t.start.y - s.start.y;
        double u = (dx * qY - dy * qX) / denom;
        double v = (dx * rY - dy * rX) / denom;
        if (u < 0 || u > 1 || v < 0 || v > 1)
            return null;
        return new Distance(s.start.x + u * rX, s.start.y + u * rY);
    }

    /**
     * The part the two segments share: the point where they cross (as a segment of length 0),
     * or, lying on one line, the stretch both cover; null when they do not meet.
     */
    public static SweepInput merge(SweepInput s, SweepInput t) {
        double rX = s.end.x - s.start.x, rY = s.end.y - s.start.y;
        double qX = t.end.x - t.start.x, qY = t.end.y - t.start.y;
        double dx = t.start.x - s.start.x, dy = t.start.y - s.start.y;
        if (rX * qY - rY * qX != 0) {
            Distance p = intersect(s, t);
            return p == null ? null : new SweepInput(p, p);
        }
        double rr = rX * rX + rY * rY;
        if (rr == 0)
            return t.contains(s.start) ? new SweepInput(s.start, s.start) : null;
        if (dx * rY - dy * rX != 0)
            return null;
        double a = (dx * rX + dy * rY) / rr, b = a + (qX * rX + qY * rY) / rr;
        double lo = Math.max(0, Math.min(a, b)), hi = Math.min(1, Math.max(a, b));
        if (lo > hi)
            return null;
        return new SweepInput(new Distance(s.start.x + lo * rX, s.start.y + lo * rY),
                new Distance(s.start.x + hi * rX, s.start.y + hi * rY));
    }

    public static boolean intersects(SweepInput s, SweepInput t) {
        return Geometry.segmentsIntersect(s.start.x, s.start.y, s.end.x, s.end.y, t.start.x, t.start.y, t.end.x, t.end.y);
    }

    public boolean equals(Object o) {
        if (!(o instanceof SweepInput))
            return false;
        SweepInput other = (SweepInput) o;
        return start.equals(other.start) && end.equals(other.end);
    }

    public int hashCode() {
        return start.hashCode() * 31 + end.hashCode();
    }

    public String toString() {
        return start + " -> " + end;
    }

    /**
     * Whether the segment (x1, y1)-(x2, y2) reaches into the box in x and in y, that is, whether
     * the box and the segment's bounding box overlap.
     */
    public static boolean overlaps(double minX, double minY, double maxX, double maxY, double x1, double y1, double x2, double y2) {
        return Math.max(x1, x2) >= minX && Math.min(x1, x2) <= maxX && Math.max(y1, y2) >= minY && Math.min(y1, y2) <= maxY;
    }
}
