/*
 * Computes shortest distances among axis rectangles, possibly rotated DoubleRect shapes, segments
 * and points, with every path ending in pointToSegmentDistance. An intersection or containment
 * test first returns 0 for overlap, and the remaining cases take the minimum of endpoint-to-edge
 * distances. A DoubleRect whose direction is exactly a unit axis vector is first turned into a
 * Rect, so the cheaper gap or side formulas apply. The class holds no state.
 */
package app.layout2;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * Utility methods for calculating distances between different kinds of geometric objects.
 */
final class GeometryDistances {
    /**
     * Tolerance for the DoubleRect intersection and containment tests, and the length below which
     * isZeroLength treats two points as one.
     */
    private static final double EPSILON = 0.001;

    private GeometryDistances() {
    }

    /**
     * The comparisons are exact, so a direction such as (0, 0.9999) is not axis-aligned and takes
     * the general polygon path.
     */
    private static boolean isAxisAligned(DoubleRect line) {
        return line.getDirectionX() == 0.0 && line.getDirectionY() == -1.0
                || line.getDirectionX() == 0.0 && line.getDirectionY() == 1.0
                || line.getDirectionX() == -1.0 && line.getDirectionY() == 0.0
                || line.getDirectionX() == 1.0 && line.getDirectionY() == 0.0;
    }

    /**
     * For (1,0) and (-1,0), width and height are swapped because the line's height then runs along
     * x. The origin is moved back by the extent on the negative side: direction (0,1) with x 10
     * and width 4 gives a Rect starting at x 6. Other directions give null.
     */
    private static Rect toAxisRectangle(DoubleRect line) {
        double x;
        double y;
        double width;
        double height;
        int flag = LayoutGraph.flag;
        if (line.getDirectionX() == 0.0 && line.getDirectionY() == -1.0) {
            x = line.getX();
            y = line.getY() - line.getHeight();
            height = line.getHeight();
            width = line.getWidth();
            if (flag == 0) {
                return new Rect(x, y, width, height);
            }
        }

        if (line.getDirectionX() == 0.0 && line.getDirectionY() == 1.0) {
            x = line.getX() - line.getWidth();
            y = line.getY();
            height = line.getHeight();
            width = line.getWidth();
            if (flag == 0) {
                return new Rect(x, y, width, height);
            }
        }

        if (line.getDirectionX() == 1.0 && line.getDirectionY() == 0.0) {
            x = line.getX();
            y = line.getY();
            height = line.getWidth();
            width = line.getHeight();
            if (flag == 0) {
                return new Rect(x, y, width, height);
            }
        }

        if (line.getDirectionX() != -1.0 || line.getDirectionY() != 0.0) {
            return null;
        }
        x = line.getX() - line.getHeight();
        y = line.getY() - line.getWidth();
        height = line.getWidth();
        width = line.getHeight();
        if (flag != 0) {
            return null;
        }

        return new Rect(x, y, width, height);
    }

    /**
     * Axis-aligned lines use the gap formula. Otherwise, overlap within EPSILON counts as 0, and
     * only after that is the edge-by-edge minimum taken, since that minimum makes no crossing
     * test.
     */
    static double rectangleToLineDistance(Rect rectangle, DoubleRect line) {
        double distance;
        if (isAxisAligned(line)) {
            distance = rectangleDistance(rectangle, toAxisRectangle(line));
        } else if (DoubleRect.intersectsRect(line, rectangle, EPSILON)) {
            distance = 0.0;
        } else {
            distance = rectangleToPolygonDistance(rectangle, line.getCorners());
        }

        return distance;
    }

    /**
     * Per-axis gaps are combined by Pythagoras. Rectangles (0,0,10,10) and (13,14,2,2) are 3 apart
     * in x and 4 in y, giving 5. An axis whose spans overlap contributes 0.
     */
    static double rectangleDistance(Rect rectangle1, Rect rectangle2) {
        if (Rect.intersects(rectangle1, rectangle2)) {
            return 0.0;
        } else {
            double distance1 = axisGapDistance(rectangle1, rectangle2, false);
            double distance2 = axisGapDistance(rectangle1, rectangle2, true);
            return Math.sqrt(distance1 * distance1 + distance2 * distance2);
        }
    }

    /**
     * The last edge closes from the fourth corner back to the first, so getCorners must supply at
     * least four points.
     */
    static double lineToSegmentDistance(DoubleRect line, SweepInput segment) {
        Distance[] vertices = line.getCorners();
        double distance = segmentDistance(new SweepInput(vertices[0], vertices[1]), segment);
        distance = Math.min(distance, segmentDistance(new SweepInput(vertices[1], vertices[2]), segment));
        distance = Math.min(distance, segmentDistance(new SweepInput(vertices[2], vertices[3]), segment));
        distance = Math.min(distance, segmentDistance(new SweepInput(vertices[3], vertices[0]), segment));
        return distance;
    }

    /**
     * With horizontal true the gap is measured along x, otherwise along y.
     */
    private static double axisGapDistance(Rect rectangle1, Rect rectangle2, boolean horizontal) {
        double start1 = horizontal ? rectangle1.getX() : rectangle1.getY();
        double end1 = horizontal ? rectangle1.getX() + rectangle1.getWidth() : rectangle1.getY() + rectangle1.getHeight();
        double start2 = horizontal ? rectangle2.getX() : rectangle2.getY();
        double end2 = horizontal ? rectangle2.getX() + rectangle2.getWidth() : rectangle2.getY() + rectangle2.getHeight();
        return intervalGap(start1, end1, start2, end2);
    }

    /**
     * The gap is negative when the second interval lies wholly before the first: [5,8] against
     * [0,2] gives -3. Callers square it, so only the magnitude matters. Touching intervals give 0.
     */
    private static double intervalGap(double start1, double end1, double start2, double end2) {
        double gap;
        if (end2 < start1) {
            gap = end2 - start1;
        } else if (end1 < start2) {
            gap = start2 - end1;
        } else {
            gap = 0.0;
        }

        return gap;
    }

    /**
     * Takes the least distance from each endpoint to the other segment, reordering the arguments
     * into pointToSegmentDistance's x1, x2, y1, y2 order.
     */
    private static double segmentPairDistance(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        double distance = pointToSegmentDistance(x1, x2, y1, y2, x3, y3);
        distance = Math.min(distance, pointToSegmentDistance(x1, x2, y1, y2, x4, y4));
        distance = Math.min(distance, pointToSegmentDistance(x3, x4, y3, y4, x1, y1));
        distance = Math.min(distance, pointToSegmentDistance(x3, x4, y3, y4, x2, y2));
        return distance;
    }

    /**
     * For segments that do not cross, the closest pair always includes an endpoint of one of them,
     * so four endpoint checks suffice.
     */
    private static double segmentDistance(SweepInput segment1, SweepInput segment2) {
        boolean intersection = SweepInput.intersects(segment1, segment2);
        double distance;
        if (intersection) {
            distance = 0.0;
        } else {
            distance = Math.min(segmentToPointDistance(segment1, segment2.getStart()), segmentToPointDistance(segment1, segment2.getEnd()));
            distance = Math.min(distance, segmentToPointDistance(segment2, segment1.getStart()));
            distance = Math.min(distance, segmentToPointDistance(segment2, segment1.getEnd()));
        }

        return distance;
    }

    /**
     * The distance between the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4); 0 where they cross.
     */
    static double segmentDistance(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        return segmentDistance(new SweepInput(new Distance(x1, y1), new Distance(x2, y2)),
                new SweepInput(new Distance(x3, y3), new Distance(x4, y4)));
    }

    /**
     * Whether the segment's ends lie within the tolerance of each other.
     */
    static boolean isZeroLength(Distance p1, Distance p2) {
        return Distance.distance(p1, p2) < EPSILON;
    }

    /**
     * Uses exact equality with no tolerance, unlike isZeroLength.
     */
    static boolean isSamePoint(Distance p1, Distance p2) {
        return p1.x == p2.x && p1.y == p2.y;
    }

    /**
     * Each polygon edge, including the one wrapping from the last point to the first, is checked
     * against the left, right, top and bottom sides. An empty array returns Double.MAX_VALUE.
     */
    private static double rectangleToPolygonDistance(Rect rectangle, Distance[] points) {
        double right = rectangle.x + rectangle.getWidth();
        double bottom = rectangle.y + rectangle.getHeight();
        double distance = Double.MAX_VALUE;
        int flag = LayoutGraph.flag;

        for (int i = 0; i < points.length; ++i) {
            Distance corner1 = points[i];
            Distance corner2 = points[(i + 1) % points.length];
            distance = Math.min(distance, segmentPairDistance(corner1.x, corner1.y, corner2.x, corner2.y, rectangle.x, rectangle.y, rectangle.x, bottom));
            distance = Math.min(distance, segmentPairDistance(corner1.x, corner1.y, corner2.x, corner2.y, right, rectangle.y, right, bottom));
            distance = Math.min(distance, segmentPairDistance(corner1.x, corner1.y, corner2.x, corner2.y, rectangle.x, rectangle.y, right, rectangle.y));
            distance = Math.min(distance, segmentPairDistance(corner1.x, corner1.y, corner2.x, corner2.y, rectangle.x, bottom, right, bottom));
            if (flag != 0) {
                break;
            }
        }

        return distance;
    }

    /**
     * Outside the axis-aligned and contained cases, the result is the minimum distance to any
     * edge, again wrapping from the last corner to the first.
     */
    static double lineToPointDistance(DoubleRect line, Distance point) {
        int flag = LayoutGraph.flag;
        if (isAxisAligned(line)) {
            return rectangleToPointDistance(toAxisRectangle(line), point);
        }

        if (line.contains(point.x, point.y, EPSILON)) {
            return 0.0;
        }

        Distance[] points = line.getCorners();
        double distance = Double.MAX_VALUE;

        for (int i = 0; i < points.length; ++i) {
            Distance corner1 = points[i];
            Distance corner2 = points[(i + 1) % points.length];
            distance = Math.min(distance, pointToSegmentDistance(corner1.x, corner2.x, corner1.y, corner2.y, point.x, point.y));
            if (flag != 0) {
                break;
            }
        }

        return distance;
    }

    private static double rectangleToPointDistance(Rect rectangle, Distance point) {
        // The leading Double.MAX_VALUE only seeds the chain of minimums over the four sides.
        return rectangle.contains(point) ? 0.0 : Math.min(Math.min(Math.min(Math.min(Double.MAX_VALUE, pointToSegmentDistance(rectangle.x, rectangle.x, rectangle.y, rectangle.y + rectangle.getHeight(), point.x, point.y)), pointToSegmentDistance(rectangle.x + rectangle.getWidth(), rectangle.x + rectangle.getWidth(), rectangle.y, rectangle.y + rectangle.getHeight(), point.x, point.y)), pointToSegmentDistance(rectangle.x, rectangle.x + rectangle.getWidth(), rectangle.y, rectangle.y, point.x, point.y)), pointToSegmentDistance(rectangle.x, rectangle.x + rectangle.getWidth(), rectangle.y + rectangle.getHeight(), rectangle.y + rectangle.getHeight(), point.x, point.y));
    }

    /**
     * Parameters are x1, x2, y1, y2 of the segment, then the point. If the point falls before the
     * start the result is the distance to the start, if past the end the distance to the end, and
     * otherwise the perpendicular distance. For segment (0,0)-(10,0) and point (4,3): dot 40 > 0,
     * end vector (6,-3), projection 60, projected square 3600/100 = 36, remaining 36+9-36 = 9,
     * result 3.
     */
    static double pointToSegmentDistance(double x1, double x2, double y1, double y2, double x3, double y3) {
        double deltaX1 = x2 - x1;
        double deltaY1 = y2 - y1;
        double deltaX2 = x3 - x1;
        double deltaY2 = y3 - y1;
        double projectedSquared = 0.0;
        // A zero-length segment gives dot product 0, so it takes the start-point path and never
        // reaches the division by its squared length.
        if (deltaX2 * deltaX1 + deltaY2 * deltaY1 > 0.0) {
            deltaX2 = deltaX1 - deltaX2;
            deltaY2 = deltaY1 - deltaY2;
            double projection = deltaX2 * deltaX1 + deltaY2 * deltaY1;
            if (projection <= 0.0) {
                projectedSquared = 0.0;
                if (LayoutGraph.flag != 0) {
                    projectedSquared = projection * projection / (deltaX1 * deltaX1 + deltaY1 * deltaY1);
                }
            } else {
                projectedSquared = projection * projection / (deltaX1 * deltaX1 + deltaY1 * deltaY1);
            }
        }

        double remaining = deltaX2 * deltaX2 + deltaY2 * deltaY2 - projectedSquared;
        // Rounding can push the difference slightly below zero, and clamping keeps sqrt from
        // returning NaN.
        if (remaining < 0.0) {
            return 0.0;
        }

        return Math.sqrt(remaining);
    }

    static double segmentToPointDistance(SweepInput segment, Distance point) {
        // Reorders the segment ends into pointToSegmentDistance's x-first parameter order.
        return pointToSegmentDistance(segment.getStart().x, segment.getEnd().x, segment.getStart().y, segment.getEnd().y, point.getX(), point.getY());
    }
}
