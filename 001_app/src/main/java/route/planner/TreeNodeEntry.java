package route.planner;

import app.geom.Rect;

/**
 * Plane helpers of the label placers.
 */
final class TreeNodeEntry {
    private TreeNodeEntry() {
    }

    /**
     * The area two boxes share; 0 when they only touch or lie apart.
     */
    static double gap(Rect a, Rect b) {
        double w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
        double h = Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y);
        return w <= 0 || h <= 0 ? 0 : w * h;
    }

    /**
     * Whether the vector (bx, by) lies counterclockwise of (ax, ay) or along it, in the plane's
     * own orientation: the cross product is not negative.
     */
    static boolean isAbove(double ax, double ay, double bx, double by) {
        return ax * by - ay * bx >= 0;
    }
}
