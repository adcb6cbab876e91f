/*
 * Builds SideProfile outlines for each side of a possibly rotated rectangle. Rectangles whose
 * direction is within EPSILON of an axis, or whose width or height is zero, get one flat profile
 * taken from their integer bounds. Otherwise three corner points from NodeSideHandles define a
 * base span plus two sloped segments. Left and bottom profiles run along y with slope dx/dy, and
 * top and right profiles run along x, so their slopes pass through reciprocal.
 */
package layout.ports.placement;

import app.geom.DoubleRect;
import app.geom.Distance;
import app.geom.SideProfile;
import app.geom.Rect;

class GeometryBounds {

    /**
     * Absolute tolerance used for both direction components and point coordinates.
     */
    private static final double EPSILON = 0.001;

    private GeometryBounds() {
    }

    static SideProfile leftBounds(DoubleRect rect) {
        if (isDegenerate(rect)) {
            Rect off = rect.toRect();
            return new SideProfile(off.getX(), off.getX() + off.getWidth(), off.getY());
        }
        NodeSideHandles coords = new NodeSideHandles(rect);
        Distance p1 = coords.getFirstPoint();
        Distance p2 = coords.getSecondPoint();
        Distance p3 = coords.getMiddlePoint();
        // The base spans p1.y to p2.y at the larger x of the two; each segment starts at its first
        // point's x and changes by slopeBetween per unit of y.
        SideProfile bounds = new SideProfile(p1.y, p2.y, Math.max(p1.x, p2.x));
        bounds.addSegment(p1.y, p3.y, p1.x, slopeBetween(p1, p3));
        bounds.addSegment(p3.y, p2.y, p3.x, slopeBetween(p3, p2));
        return bounds;
    }

    static SideProfile topBounds(DoubleRect rect) {
        if (isDegenerate(rect)) {
            Rect off = rect.toRect();
            return new SideProfile(off.getY(), off.getY() + off.getHeight(), off.getX());
        }
        NodeSideHandles coords = new NodeSideHandles(rect);
        Distance p1 = coords.getFirstPoint();
        Distance p3 = coords.getThirdPoint();
        Distance p4 = coords.getMiddlePoint();
        // Profiled along x, so each segment's slope is turned into dy/dx by reciprocal.
        SideProfile bounds = new SideProfile(p4.x, p3.x, Math.max(p4.y, p3.y));
        bounds.addSegment(p4.x, p1.x, p4.y, reciprocal(slopeBetween(p4, p1)));
        bounds.addSegment(p1.x, p3.x, p1.y, reciprocal(slopeBetween(p1, p3)));
        return bounds;
    }

    static SideProfile rightBounds(DoubleRect rect) {
        if (isDegenerate(rect)) {
            Rect off = rect.toRect();
            return new SideProfile(off.getY(), off.getY() + off.getHeight(), off.getX() + off.getWidth());
        }
        NodeSideHandles coords = new NodeSideHandles(rect);
        Distance p2 = coords.getSecondPoint();
        Distance p3 = coords.getThirdPoint();
        Distance p4 = coords.getMiddlePoint();
        // Uses the smaller y for the base, where the top side uses the larger.
        SideProfile bounds = new SideProfile(p4.x, p3.x, Math.min(p4.y, p3.y));
        bounds.addSegment(p4.x, p2.x, p4.y, reciprocal(slopeBetween(p4, p2)));
        bounds.addSegment(p2.x, p3.x, p2.y, reciprocal(slopeBetween(p2, p3)));
        return bounds;
    }

    static SideProfile bottomBounds(DoubleRect rect) {
        if (isDegenerate(rect)) {
            Rect off = rect.toRect();
            return new SideProfile(off.getX(), off.getX() + off.getWidth(), off.getY() + off.getHeight());
        }
        NodeSideHandles coords = new NodeSideHandles(rect);
        Distance p1 = coords.getFirstPoint();
        Distance p2 = coords.getSecondPoint();
        Distance p4 = coords.getThirdPoint();
        // Uses the smaller x for the base, where the left side uses the larger.
        SideProfile bounds = new SideProfile(p1.y, p2.y, Math.min(p1.x, p2.x));
        bounds.addSegment(p1.y, p4.y, p1.x, slopeBetween(p1, p4));
        bounds.addSegment(p4.y, p2.y, p4.x, slopeBetween(p4, p2));
        return bounds;
    }

    /**
     * Swaps the two sentinels of slopeBetween, 0 and MAX_VALUE; any other value is inverted, e.g.
     * 2 gives 0.5.
     */
    private static double reciprocal(double delta) {
        if (delta == 0.0) return Double.MAX_VALUE;
        if (delta == Double.MAX_VALUE) return 0.0;
        return 1.0 / delta;
    }

    private static boolean isDegenerate(DoubleRect rect) {
        if (isAxisAligned(rect)) {
            return true;
        }
        // Besides axis alignment, zero width or height also selects the flat profile.
        return rect.getWidth() == 0.0 || rect.getHeight() == 0.0;
    }

    /**
     * Returns dx/dy; e.g. from (0,0) to (3,6) gives 0.5. Equal x is checked first, so two nearly
     * equal points give 0 rather than MAX_VALUE.
     */
    private static double slopeBetween(Distance s1, Distance s2) {
        if (nearlyEqual(s1.x, s2.x)) return 0.0;
        if (nearlyEqual(s1.y, s2.y)) return Double.MAX_VALUE;
        return (s2.x - s1.x) / (s2.y - s1.y);
    }

    private static boolean nearlyEqual(double lhs, double rhs) {
        return Math.abs(lhs - rhs) < EPSILON;
    }

    /**
     * True when the direction vector is within EPSILON of (0,1), (0,-1), (1,0) or (-1,0).
     */
    private static boolean isAxisAligned(DoubleRect rect) {
        double directionX = rect.getDirectionX();
        double directionY = rect.getDirectionY();
        return (nearlyEqual(directionX, 0.0) && (nearlyEqual(directionY, 1.0) || nearlyEqual(directionY, -1.0))) || (nearlyEqual(directionY, 0.0) && (nearlyEqual(directionX, 1.0) || nearlyEqual(directionX, -1.0)));
    }
}
