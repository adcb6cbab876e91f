package app.layout.chart;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.layout2.NodeLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

/**
 * Geometry helpers of the channel router's sweeps.
 */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /**
     * The coordinate of the point along the sweep: x for a horizontal sweep, y for a vertical one.
     */
    static double coordinateOf(Distance point, boolean horizontal) {
        return horizontal ? point.x : point.y;
    }

    /** Extents below this count as none, and coordinates closer than it as equal. */
    static final double EPSILON = 1e-4;

    public static boolean equal(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static boolean equal(Distance a, Distance b) {
        return equal(a.x, b.x) && equal(a.y, b.y);
    }

    /** The points of a route, first to last. */
    static Distance[] toArray(RouteQuery route) {
        return (Distance[]) route.getPoints().toArray(new Distance[0]);
    }

    /** The box of a segment grown by the spacing on every side. */
    static Rectangle2D toBox(RouteSegment segment, double spacing) {
        Rect r = segment.toBounds();
        return createBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight(), spacing);
    }

    /** The rectangle grown by the margin on every side. */
    static Rectangle2D createBounds(double x, double y, double width, double height, double margin) {
        return new Rectangle2D.Double(x - margin, y - margin, width + 2 * margin, height + 2 * margin);
    }

    /** The sides of a node's box: top, right, bottom, left. */
    static RouteSegment[] getSides(NodeLayout box) {
        double x = box.getX(), y = box.getY(), maxX = x + box.getWidth(), maxY = y + box.getHeight();
        return new RouteSegment[] {new RouteSegment(x, y, maxX, y), new RouteSegment(maxX, y, maxX, maxY),
            new RouteSegment(x, maxY, maxX, maxY), new RouteSegment(x, y, x, maxY)};
    }

    /**
     * The grid line (origin plus a multiple of the spacing) nearest to the position that lies
     * within [min, max]; NaN when none does. Without a grid (spacing 0) the position itself.
     */
    static double snapToLane(double position, int origin, double spacing, double min, double max) {
        if (spacing <= 0)
            return position;
        double lane = origin + Math.rint((position - origin) / spacing) * spacing;
        if (lane < min)
            lane += spacing;
        else if (lane > max)
            lane -= spacing;
        return lane < min || lane > max ? Double.NaN : lane;
    }

    /**
     * The value moved onto the grid (origin plus a multiple of the spacing): up for the start of
     * a span, down for its end, so that the span stays inside. Without a grid the value itself.
     */
    static double snapEdge(double value, int origin, double spacing, boolean start) {
        if (spacing <= 0)
            return value;
        double steps = (value - origin) / spacing;
        return origin + (start ? Math.ceil(steps - EPSILON) : Math.floor(steps + EPSILON)) * spacing;
    }

    /**
     * Where the two segments meet, or, with lines set, where the lines through them do; null
     * when they don't (parallel lines never do).
     */
    static Point2D intersect(SweepInput s, SweepInput t, boolean lines) {
        Distance p = lines ? Geometry.intersectLines(s.getStart().x, s.getStart().y, s.getEnd().x, s.getEnd().y,
            t.getStart().x, t.getStart().y, t.getEnd().x, t.getEnd().y) : SweepInput.intersect(s, t);
        return p == null ? null : new Point2D.Double(p.x, p.y);
    }

    /**
     * The first segment of a route's points from its source end, or from its target end; null
     * for fewer than two points.
     */
    static RouteSegment endSegment(List points, boolean source) {
        if (points.size() < 2)
            return null;
        return new RouteSegment((Distance) points.get(source ? 0 : points.size() - 1),
            (Distance) points.get(source ? 1 : points.size() - 2));
    }

    /** The segment running from its smaller end (by x, then y) to its larger one. */
    static RouteSegment normalize(RouteSegment s) {
        return s.getStart().compareTo(s.getEnd()) <= 0 ? s : new RouteSegment(s.getEnd(), s.getStart());
    }

    /**
     * Where the segments meet the side, as the sorted coordinates along it (x along a horizontal
     * side, y along a vertical one).
     */
    static double[] crossingCoordinates(RouteSegment side, List segments) {
        SweepInput line = new SweepInput(side.getStart(), side.getEnd());
        boolean alongX = side.getStartY() == side.getEndY();
        double[] found = new double[segments.size()];
        int n = 0;
        for (int i = 0; i < segments.size(); i++) {
            RouteSegment s = (RouteSegment) segments.get(i);
            Distance p = SweepInput.intersect(line, new SweepInput(s.getStart(), s.getEnd()));
            if (p != null)
                found[n++] = coordinateOf(p, alongX);
        }
        double[] result = Arrays.copyOf(found, n);
        Arrays.sort(result);
        return result;
    }

    /** The value rounded to the nearest whole coordinate. */
    static double round(double value) {
        return Math.floor(value + 0.5);
    }

    /** The least whole coordinate at or above the value. */
    static double lowerBound(double value) {
        return snapEdge(value, 0, 1, true);
    }

    /** The greatest whole coordinate at or below the value. */
    static double upperBound(double value) {
        return snapEdge(value, 0, 1, false);
    }
}
