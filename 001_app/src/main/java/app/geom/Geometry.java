package app.geom;

/**
 * Plane geometry helpers on plain coordinates.
 */
public final class Geometry {
    private Geometry() {
    }

    public static double toDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    public static double degreesToRadians(double degrees) {
        return toRadians(degrees);
    }

    /**
     * The angle brought into [0, 2 pi).
     */
    public static double normalizeAngle(double radians) {
        double twoPi = 2 * Math.PI;
        double a = radians % twoPi;
        return a < 0 ? a + twoPi : a;
    }

    /**
     * The angle brought into (-pi, pi].
     */
    public static double toSignedAngle(double radians) {
        double a = normalizeAngle(radians);
        return a > Math.PI ? a - 2 * Math.PI : a;
    }

    /**
     * The angle in degrees by which the way from a through p to b turns at p: 0 when p lies on
     * the straight line between them.
     */
    public static double angleAt(double px, double py, double ax, double ay, double bx, double by) {
        double in = Math.atan2(py - ay, px - ax), out = Math.atan2(by - py, bx - px);
        return Math.abs(toDegrees(toSignedAngle(out - in)));
    }

    /**
     * The angle in radians that is the given share of a full turn.
     */
    public static double ratioAngle(double ratio) {
        return ratio * 2 * Math.PI;
    }

    /**
     * The point where the line through p along u meets the line through q along v; null when
     * they are parallel.
     */
    public static Distance intersection(Distance p, Interval u, Distance q, Interval v) {
        double cross = u.getDx() * v.getDy() - u.getDy() * v.getDx();
        if (cross == 0)
            return null;
        double t = ((q.x - p.x) * v.getDy() - (q.y - p.y) * v.getDx()) / cross;
        return new Distance(p.x + t * u.getDx(), p.y + t * u.getDy());
    }

    /**
     * 1 when c lies left of the line from a to b (counter-clockwise in a y-up system), -1 when
     * right of it, 0 when on it.
     */
    public static int orientation(double ax, double ay, double bx, double by, double cx, double cy) {
        double cross = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
        return cross > 0 ? 1 : (cross < 0 ? -1 : 0);
    }

    /**
     * Whether the closed segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) share a point.
     */
    public static boolean segmentsIntersect(double x1, double y1, double x2, double y2,
                                            double x3, double y3, double x4, double y4) {
        int o1 = orientation(x1, y1, x2, y2, x3, y3);
        int o2 = orientation(x1, y1, x2, y2, x4, y4);
        int o3 = orientation(x3, y3, x4, y4, x1, y1);
        int o4 = orientation(x3, y3, x4, y4, x2, y2);
        if (o1 != o2 && o3 != o4)
            return true;
        return (o1 == 0 && onSegment(x1, y1, x2, y2, x3, y3))
            || (o2 == 0 && onSegment(x1, y1, x2, y2, x4, y4))
            || (o3 == 0 && onSegment(x3, y3, x4, y4, x1, y1))
            || (o4 == 0 && onSegment(x3, y3, x4, y4, x2, y2));
    }

    private static boolean onSegment(double ax, double ay, double bx, double by, double px, double py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }

    /**
     * The point of the segment (ax,ay)-(bx,by) closest to (px,py).
     */
    public static Distance projectToSegment(double px, double py, double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0)
            return new Distance(ax, ay);
        double t = ((px - ax) * dx + (py - ay) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new Distance(ax + t * dx, ay + t * dy);
    }

    /**
     * The point at fraction t of the way from (x1,y1) to (x2,y2).
     */
    /**
     * Where the infinite line through (x1, y1) and (x2, y2) meets the one through (x3, y3) and
     * (x4, y4); null for parallel lines.
     */
    public static Distance intersectLines(double x1, double y1, double x2, double y2,
                                          double x3, double y3, double x4, double y4) {
        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d == 0)
            return null;
        double a = x1 * y2 - y1 * x2, b = x3 * y4 - y3 * x4;
        return new Distance((a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d);
    }

    public static Distance interpolate(double x1, double y1, double x2, double y2, double t) {
        return new Distance(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /**
     * Puts the union of a and b into dest; a rectangle of negative width or height is empty and
     * adds nothing.
     */
    public static void union(java.awt.geom.Rectangle2D a, java.awt.geom.Rectangle2D b, java.awt.geom.Rectangle2D dest) {
        if (a.getWidth() < 0 || a.getHeight() < 0)
            dest.setRect(b);
        else if (!(b.getWidth() < 0 || b.getHeight() < 0))
            java.awt.geom.Rectangle2D.union(a, b, dest);
        else
            dest.setRect(a);
    }
}
