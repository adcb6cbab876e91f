/*
 * Answers clearance checks for route segments, beams and points by turning each shape into four
 * SideProfile outlines and comparing them pairwise with four obstacle outlines. Axis-aligned or
 * flat beams use plain rectangle edges; rotated beams get piecewise outlines through their corner
 * points, with slopes inverted for outlines laid across y. Other helpers build one direction-keyed
 * profile from a rectangle or a SideEntry list, starting from a full-range baseline.
 */
package mirira;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Interval;
import app.geom.SideProfile;
import app.geom.Rect;
import app.geom.SweepInput;
import app.layout2.Side;
import java.util.Iterator;
import java.util.List;
import layout.ports.placement.NodeSideHandles;

class EdgeGeometry {
    private static final double EPSILON = 0.001D;
    private static final double MARGIN = 0.100D;

    private EdgeGeometry() {
    }

    /**
     * Segments of length 0.001 or less never count as clear.
     */
    static boolean isRouteClear(SweepInput info, SideProfile[] obsSides) {
        return info.length() > 0.001D && areCompatible(sidesOfNode(info), obsSides);
    }

    static boolean isLineClear(DoubleRect beam, SideProfile[] obsSides) {
        return areCompatible(sidesOfLine(beam), obsSides);
    }

    /**
     * The point becomes a 0.2 square around it: (5, 5) spans 4.9 to 5.1 on both axes.
     */
    static boolean isPointClear(Distance start, SideProfile[] obsSides) {
        return areCompatible(sidesOfBox(new Rect(start.x() - 0.100D, start.y() - 0.100D, 0.200D, 0.200D)), obsSides);
    }

    /**
     * All entries write into the one profile passed in, in list order.
     */
    static void applyToAll(SideProfile sideBound, List elements, Side side) {
        boolean tracing = EdgeRouter.trace;
        Iterator it = elements.iterator();

        while(it.hasNext()) {
            SideEntry element = (SideEntry)it.next();
            element.applyTo(sideBound, side);
            if (tracing) {
                break;
            }
        }

    }

    /**
     * The baseline spans the whole double range at its lowest value for UP and LEFT and its
     * highest for DOWN and RIGHT. One rectangle edge then adjusts it: y + height across x for UP,
     * y for DOWN, x + width across y for LEFT, and x for RIGHT. Any other side gets the bare
     * baseline.
     */
    static SideProfile createSideBound(Rect bounds, Side side) {
        boolean tracing = EdgeRouter.trace;
        SideProfile box = new SideProfile(-1.7976931348623157E308D, 1.7976931348623157E308D, isLowerSide(side) ? -1.7976931348623157E308D : 1.7976931348623157E308D);
        if (Side.UP.equals(side)) {
            box.extendMax(bounds.x, bounds.x + bounds.width, bounds.y + bounds.height);
            if (!tracing) {
                return box;
            }
        }

        if (Side.DOWN.equals(side)) {
            box.extendMin(bounds.x, bounds.x + bounds.width, bounds.y);
            if (!tracing) {
                return box;
            }
        }

        if (Side.LEFT.equals(side)) {
            box.extendMax(bounds.y, bounds.y + bounds.height, bounds.x + bounds.width);
            if (!tracing) {
                return box;
            }
        }

        if (Side.RIGHT.equals(side)) {
            box.extendMin(bounds.y, bounds.y + bounds.height, bounds.x);
        }

        return box;
    }

    /**
     * With ignoreUnreachable the baseline is the far end of the double range; otherwise it is the
     * outermost element edge facing side, for example 4 for UP over rects at y 10 and y 4. An
     * empty list without the flag leaves the baseline at the opposite extreme.
     */
    static SideProfile computeSideBound(List elements, Side side, boolean ignoreUnreachable) {
        boolean tracing = EdgeRouter.trace;
        double threshold = 0.0D;

        computed:
        {
            if (ignoreUnreachable) {
                threshold = isLowerSide(side) ? -1.7976931348623157E308D : 1.7976931348623157E308D;
                if (!tracing) {
                    break computed;
                }
            }

            double extreme = isLowerSide(side) ? 1.7976931348623157E308D : -1.7976931348623157E308D;
            Iterator it = elements.iterator();

            while(it.hasNext()) {
                Rect bounds = ((SideEntry)it.next()).getBounds();
                if (tracing) {
                    break;
                }

                if (Side.UP.equals(side)) {
                    extreme = Math.min(extreme, bounds.y);
                } else if (Side.DOWN.equals(side)) {
                    extreme = Math.max(extreme, bounds.y + bounds.height);
                } else if (Side.LEFT.equals(side)) {
                    extreme = Math.min(extreme, bounds.x);
                } else if (Side.RIGHT.equals(side)) {
                    extreme = Math.max(extreme, bounds.x + bounds.width);
                }
            }

            threshold = extreme;
        }

        SideProfile result = new SideProfile(-1.7976931348623157E308D, 1.7976931348623157E308D, threshold);
        applyToAll(result, elements, side);
        return result;
    }

    private static boolean isLowerSide(Side side) {
        return Side.UP.equals(side) || Side.LEFT.equals(side);
    }

    /**
     * In sidesOfBox order, entries 0 and 2 are the min-x and max-x edges, and 3 and 1 the min-y
     * and max-y edges. Each max of one array is paired with the other array's min on both axes,
     * and all four gaps must be negative.
     */
    private static boolean areCompatible(SideProfile[] left, SideProfile[] right) {
        SideProfile sb1 = left[0];
        SideProfile sb2 = right[0];
        SideProfile sb3 = left[1];
        SideProfile sb4 = right[1];
        SideProfile sb5 = left[3];
        SideProfile sb6 = right[3];
        SideProfile sb7 = left[2];
        SideProfile sb8 = right[2];
        return sb7.gapTo(sb2) < 0.0D && sb8.gapTo(sb1) < 0.0D && sb3.gapTo(sb6) < 0.0D && sb4.gapTo(sb5) < 0.0D;
    }

    /**
     * The route becomes a beam as long as the route and 0.001 thick, centred on info's centre,
     * with its direction turned by -π/2.
     */
    private static SideProfile[] sidesOfNode(SweepInput info) {
        Interval direction = info.getDirection().rotate(-1.5707963267948966D);
        return sidesOfLine(new DoubleRect(info.getCenter(), new Bounds(info.length(), 0.001D), direction));
    }

    /**
     * After padding by 0.1, axis-aligned or flat beams fall back to the edges of their bounding
     * rectangle.
     */
    private static SideProfile[] sidesOfLine(DoubleRect beam) {
        DoubleRect expanded = expandLine(beam, 0.100D);
        if (isDegenerate(expanded)) {
            return sidesOfBox(expanded.toRect());
        } else {
            NodeSideHandles p = new NodeSideHandles(expanded);
            SideProfile sbLows = lowerBoundary(p);
            SideProfile sbMaxs = maxBoundary(p);
            SideProfile sbUps = upperBoundary(p);
            SideProfile sbMins = minBoundary(p);
            return new SideProfile[]{sbLows, sbMins, sbMaxs, sbUps};
        }
    }

    private static SideProfile[] sidesOfBox(Rect bounds) {
        SideProfile bottom = bottomSide(bounds);
        SideProfile right = rightSide(bounds);
        SideProfile left = leftSide(bounds);
        SideProfile top = topSide(bounds);
        return new SideProfile[]{bottom, top, right, left};
    }

    /**
     * Spans x from the middle corner to the third corner, with its baseline at the larger y, and
     * two straight pieces bending at the first corner.
     */
    private static SideProfile lowerBoundary(NodeSideHandles quad) {
        Distance p0 = quad.getMiddlePoint();
        Distance p1 = quad.getThirdPoint();
        Distance p2 = quad.getFirstPoint();
        SideProfile result = new SideProfile(p0.x, p1.x, Math.max(p0.y, p1.y));
        result.addSegment(p0.x, p2.x, p0.y, slopeBetween(p0, p2));
        result.addSegment(p2.x, p1.x, p2.y, slopeBetween(p2, p1));
        return result;
    }

    private static SideProfile leftSide(Rect bounds) {
        return new SideProfile(bounds.x(), bounds.x() + bounds.width(), bounds.y());
    }

    /**
     * Laid across y, so each dy/dx slope is inverted to dx/dy; the baseline is the larger x of the
     * first and second corners.
     */
    private static SideProfile upperBoundary(NodeSideHandles quad) {
        Distance p0 = quad.getMiddlePoint();
        Distance p1 = quad.getSecondPoint();
        Distance p2 = quad.getFirstPoint();
        SideProfile result = new SideProfile(p2.y, p1.y, Math.max(p2.x, p1.x));
        result.addSegment(p2.y, p0.y, p2.x, reciprocal(slopeBetween(p2, p0)));
        result.addSegment(p0.y, p1.y, p0.x, reciprocal(slopeBetween(p0, p1)));
        return result;
    }

    private static SideProfile topSide(Rect bounds) {
        return new SideProfile(bounds.x(), bounds.x() + bounds.width(), bounds.y() + bounds.height());
    }

    /**
     * Like lowerBoundary, but bending at the second corner and using the smaller y as baseline.
     */
    private static SideProfile maxBoundary(NodeSideHandles quad) {
        Distance p0 = quad.getMiddlePoint();
        Distance p1 = quad.getThirdPoint();
        Distance p2 = quad.getSecondPoint();
        SideProfile result = new SideProfile(p0.x, p1.x, Math.min(p0.y, p1.y));
        result.addSegment(p0.x, p2.x, p0.y, slopeBetween(p0, p2));
        result.addSegment(p2.x, p1.x, p2.y, slopeBetween(p2, p1));
        return result;
    }

    private static SideProfile bottomSide(Rect bounds) {
        return new SideProfile(bounds.y(), bounds.y() + bounds.height(), bounds.x());
    }

    private static SideProfile minBoundary(NodeSideHandles quad) {
        Distance p0 = quad.getThirdPoint();
        Distance p1 = quad.getSecondPoint();
        Distance p2 = quad.getFirstPoint();
        SideProfile result = new SideProfile(p2.y, p1.y, Math.min(p2.x, p1.x));
        result.addSegment(p2.y, p0.y, p2.x, reciprocal(slopeBetween(p2, p0)));
        result.addSegment(p0.y, p1.y, p0.x, reciprocal(slopeBetween(p0, p1)));
        return result;
    }

    /**
     * Double.MAX_VALUE stands for a vertical slope, so it and 0 swap; 2 becomes 0.5.
     */
    private static double reciprocal(double x) {
        if (x == 0.0D) {
            return 1.7976931348623157E308D;
        } else {
            return x == 1.7976931348623157E308D ? 0.0D : 1.0D / x;
        }
    }

    private static SideProfile rightSide(Rect bounds) {
        return new SideProfile(bounds.y(), bounds.y() + bounds.height(), bounds.x() + bounds.width());
    }

    private static boolean isDegenerate(DoubleRect beam) {
        if (isAxisAligned(beam)) {
            return true;
        } else {
            return beam.getHeight() == 0.0D || beam.getWidth() == 0.0D;
        }
    }

    /**
     * A margin of 0 returns the same instance. Otherwise a copy grows by twice the margin in each
     * dimension and keeps the angle: 10 by 0.001 with margin 0.1 becomes 10.2 by 0.201.
     */
    private static DoubleRect expandLine(DoubleRect beam, double margin) {
        if (margin == 0.0D) {
            return beam;
        } else {
            DoubleRect expanded = new DoubleRect(beam);
            expanded.setSize(beam.getWidth() + 2.0D * margin, beam.getHeight() + 2.0D * margin);
            expanded.setRotation(beam.getAngle());
            return expanded;
        }
    }

    /**
     * The y test runs first, so coincident points get 0, and a vertical pair gets
     * Double.MAX_VALUE. From (0, 0) to (2, 4) the slope is 2.
     */
    private static double slopeBetween(Distance left, Distance right) {
        if (isNearlyEqual(left.y, right.y)) {
            return 0.0D;
        } else {
            return isNearlyEqual(left.x, right.x) ? 1.7976931348623157E308D : (right.y - left.y) / (right.x - left.x);
        }
    }

    private static boolean isNearlyEqual(double a, double b) {
        return Math.abs(a - b) < 0.001D;
    }

    /**
     * True within 0.001 for any multiple of a quarter turn: cos near 0 with sin near ±1, or sin
     * near 0 with cos near ±1.
     */
    private static boolean isAxisAligned(DoubleRect beam) {
        double ca = beam.getCos();
        double sa = beam.getSin();
        return !isNearlyEqual(ca, 0.0D) || !isNearlyEqual(sa, 1.0D) && !isNearlyEqual(sa, -1.0D) ? isNearlyEqual(sa, 0.0D) && (isNearlyEqual(ca, 1.0D) || isNearlyEqual(ca, -1.0D)) : true;
    }

    static SideProfile[] getBoxSides(Rect beam) {
        return sidesOfBox(beam);
    }

    static SideProfile[] getLineSides(DoubleRect beam) {
        return sidesOfLine(beam);
    }

    static SideProfile[] getNodeSides(SweepInput info) {
        return sidesOfNode(info);
    }
}
