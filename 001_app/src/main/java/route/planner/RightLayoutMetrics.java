package route.planner;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * Distances between boxes and segments; 0 where they touch or overlap.
 */
final class RightLayoutMetrics {
    private RightLayoutMetrics() {
    }

    static double distance(Rect a, Rect b) {
        double dx = Math.max(0, Math.max(a.x - (b.x + b.width), b.x - (a.x + a.width)));
        double dy = Math.max(0, Math.max(a.y - (b.y + b.height), b.y - (a.y + a.height)));
        return Math.sqrt(dx * dx + dy * dy);
    }

    static double distance(Rect r, SweepInput s) {
        Distance a = s.getStart(), b = s.getEnd();
        double x1 = r.x + r.width, y1 = r.y + r.height;
        if (app.geom.DoubleRect.intersects(r, s, 0) || r.contains(a))
            return 0;
        double d = Math.min(Math.min(pointToSegment(r.x, r.y, a, b), pointToSegment(x1, r.y, a, b)),
            Math.min(pointToSegment(r.x, y1, a, b), pointToSegment(x1, y1, a, b)));
        d = Math.min(d, distance(r, new Rect(a.x, a.y, 0, 0)));
        return Math.min(d, distance(r, new Rect(b.x, b.y, 0, 0)));
    }

    private static double pointToSegment(double px, double py, Distance a, Distance b) {
        Distance p = Geometry.projectToSegment(px, py, a.x, a.y, b.x, b.y);
        return Distance.distance(px, py, p.x, p.y);
    }
}
