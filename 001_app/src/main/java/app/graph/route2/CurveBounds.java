/*
 * Builds a SideProfile for one side of a possibly rotated rectangle. Each profile runs along one
 * axis and holds a value on the other axis. Axis-aligned or zero-sized rectangles use their
 * enclosing Rect and give a flat profile. Other rectangles are sampled into corner points by
 * CurveSamples and joined into two sloped segments. Profiles that run along y store inverted
 * slopes, so values change in x per unit of y.
 */
package app.graph.route2;

import app.geom.DoubleRect;
import app.geom.Distance;
import app.geom.SideProfile;
import app.geom.Rect;

class CurveBounds {

    /**
     * Tolerance for nearlyEqual: differences below 0.001 count as equal, both in the slope tests
     * and in the axis-direction check.
     */
    private static final double EPSILON = 0.001;

    private CurveBounds() {
    }

    /**
     * The flat case runs over the Rect's x range with the Rect's minimum y. The sloped case spans
     * pointA.x to pointB.x, starts from the larger of their y values, and adds the segments A to C
     * and C to B.
     */
    static SideProfile boundsFromMaxMin(DoubleRect rect) {
        if (isTrivial(rect)) {
            Rect bounds = rect.toRect();
            return new SideProfile(bounds.getX(), bounds.getX() + bounds.getWidth(), bounds.getY());
        }
        CurveSamples curve = new CurveSamples(rect);
        Distance pointA = curve.pointA();
        Distance pointB = curve.pointB();
        Distance pointC = curve.pointC();

        SideProfile result = new SideProfile(pointA.x, pointB.x, Math.max(pointA.y, pointB.y));
        result.addSegment(pointA.x, pointC.x, pointA.y, slope(pointA, pointC));
        result.addSegment(pointC.x, pointB.x, pointC.y, slope(pointC, pointB));
        return result;
    }

    static SideProfile boundsMaxX(DoubleRect rect) {
        if (isTrivial(rect)) {
            Rect bounds = rect.toRect();
            return new SideProfile(bounds.getY(), bounds.getY() + bounds.getHeight(), bounds.getX());
        }
        CurveSamples curve = new CurveSamples(rect);
        Distance pointA = curve.pointA();
        Distance pointD = curve.pointD();
        Distance pointC = curve.pointC();

        SideProfile result = new SideProfile(pointC.y, pointD.y, Math.max(pointC.x, pointD.x));
        // This profile runs along y, so the slope is inverted: a slope of 2 in y per x becomes 0.5
        // in x per y.
        result.addSegment(pointC.y, pointA.y, pointC.x, reciprocal(slope(pointC, pointA)));
        result.addSegment(pointA.y, pointD.y, pointA.x, reciprocal(slope(pointA, pointD)));
        return result;
    }

    static SideProfile boundsMinX(DoubleRect boundsRect) {
        if (isTrivial(boundsRect)) {
            Rect rect = boundsRect.toRect();
            return new SideProfile(rect.getY(), rect.getY() + rect.getHeight(), rect.getX() + rect.getWidth());
        }

        CurveSamples samples = new CurveSamples(boundsRect);
        Distance leftTop = samples.pointB();
        Distance leftBottom = samples.pointD();
        Distance rightBottom = samples.pointC();

        double start = rightBottom.y;
        double end = leftBottom.y;
        // The smaller x of the two corners is taken here, while boundsMaxX takes the larger one.
        double maxValue = Math.min(rightBottom.x, leftBottom.x);

        SideProfile interval = new SideProfile(start, end, maxValue);
        interval.addSegment(rightBottom.y, leftTop.y, rightBottom.x, reciprocal(slope(rightBottom, leftTop)));
        interval.addSegment(leftTop.y, leftBottom.y, leftTop.x, reciprocal(slope(leftTop, leftBottom)));
        return interval;
    }

    /**
     * The markers 0 and MAX_VALUE are swapped instead of divided, so a horizontal marker becomes
     * vertical and the reverse; any other value gives 1 / value, e.g. 4 gives 0.25.
     */
    private static double reciprocal(double value) {
        if (value == 0.0) {
            return Double.MAX_VALUE;
        } else if (value == Double.MAX_VALUE) {
            return 0.0;
        }
        return 1.0 / value;
    }

    static SideProfile boundsMinY(DoubleRect rect) {
        if (isTrivial(rect)) {
            Rect bounds = rect.toRect();
            return new SideProfile(bounds.getX(), bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
        }
        CurveSamples curve = new CurveSamples(rect);
        Distance pointA = curve.pointA();
        Distance pointB = curve.pointB();
        Distance pointD = curve.pointD();

        SideProfile result = new SideProfile(pointA.x, pointB.x, Math.min(pointA.y, pointB.y));
        result.addSegment(pointA.x, pointD.x, pointA.y, slope(pointA, pointD));
        result.addSegment(pointD.x, pointB.x, pointD.y, slope(pointD, pointB));
        return result;
    }

    /**
     * Returns true for a direction along an axis or a zero width or height; callers then use the
     * flat profile of toRect.
     */
    private static boolean isTrivial(DoubleRect rect) {
        if (isAxisAligned(rect)) {
            return true;
        }
        return rect.getWidth() == 0.0 || rect.getHeight() == 0.0;
    }

    /**
     * Equal y is tested first, so two points that match in both x and y give 0. Equal x gives
     * MAX_VALUE as a vertical marker instead of dividing by a tiny difference. For example, (0, 0)
     * to (2, 4) gives 2.
     */
    private static double slope(Distance from, Distance to) {
        if (nearlyEqual(from.y, to.y)) {
            return 0.0;
        } else if (nearlyEqual(from.x, to.x)) {
            return Double.MAX_VALUE;
        }
        return (to.y - from.y) / (to.x - from.x);
    }

    private static boolean nearlyEqual(double value, double target) {
        return Math.abs(value - target) < EPSILON;
    }

    /**
     * The direction passes when one component is within EPSILON of 0 and the other within EPSILON
     * of 1 or -1, e.g. (0.0005, -0.9995).
     */
    private static boolean isAxisAligned(DoubleRect rect) {
        double dx = rect.getDirectionX();
        double dy = rect.getDirectionY();
        return nearlyEqual(dx, 0.0) && (nearlyEqual(dy, 1.0) || nearlyEqual(dy, -1.0))
            || nearlyEqual(dy, 0.0) && (nearlyEqual(dx, 1.0) || nearlyEqual(dx, -1.0));
    }
}
