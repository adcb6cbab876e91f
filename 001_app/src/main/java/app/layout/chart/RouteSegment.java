package app.layout.chart;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Rect;

/**
 * A segment between two points. This segment can be either horizontal, vertical,
 * or diagonal.
 *
 */
class RouteSegment {

    final Distance start;

    final Distance end;

    /**
     * Creates a new RouteSegment starting at (startX,startY), and extending
     * to the point (endX,endY).
     *
     * @param startX
     *            The x coordinate of the segment's start point.
     * @param startY
     *            The y coordinate of the segment's start point.
     * @param endX
     *            The x coordinate of the segment's end point.
     * @param endY
     *            The y coordinate of the segment's end point.
     */
    RouteSegment(double startX, double startY, double endX, double endY) {
        this(new Distance(startX, startY), new Distance(endX, endY));
    }

    /**
     * Creates a new RouteSegment.
     *
     * @param start
     *            The start point of the new segment.
     * @param end
     *            The end point of the new segment.
     */
    RouteSegment(Distance start, Distance end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the start point for this segment.
     *
     * @return the start point for this segment
     */
    Distance getStart() {
        return this.start;
    }

    /**
     * Returns the x coordinate of the start point of this segment.
     *
     * @return the x coordinate of the start point of this segment
     */
    double getStartX() {
        return this.start.x;
    }

    /**
     * Returns the y coordinate of the start point of this segment.
     *
     * @return the y coordinate of the start point of this segment
     */
    double getStartY() {
        return this.start.y;
    }

    /**
     * Returns the end point for this segment.
     *
     * @return the end point for this segment
     */
    Distance getEnd() {
        return this.end;
    }

    /**
     * Returns the x coordinate of the end point of this segment.
     *
     * @return the x coordinate of the end point of this segment
     */
    double getEndX() {
        return this.end.x;
    }

    /**
     * Returns the y coordinate of the end point of this segment.
     *
     * @return the y coordinate of the end point of this segment
     */
    double getEndY() {
        return this.end.y;
    }

    /**
     * Returns a rectangle approximation to this segment.
     *
     * The parameters of the rectangle are correct in the case of horizontal and
     * vertical segments, but only approximate the actual segment in the case of
     * diagonal segments.
     *
     * @return a rectangle approximation to this segment
     */
    Rect toBounds() {
        // The result is the axis-aligned bounding box. For start (5,2) and end (1,2), it is
        // Rect(1,2,4,0).
        double x, y, w, h;

        if (this.start.x < this.end.x) {
            x = start.x;
            w = end.x - start.x;
        } else {
            x = end.x;
            w = start.x - end.x;
        }

        if (this.start.y < this.end.y) {
            y = start.y;
            h = end.y - start.y;
        } else {
            y = end.y;
            h = start.y - end.y;
        }

        return new Rect(x, y, w, h);
    }

    /**
     * Tells if this segment intersects the given one.
     *
     * @param s
     *            the other segment
     * @return true if the two segments intersect
     */
    boolean intersects(RouteSegment s) {
        // The other segment's coordinates are passed first and this segment's second.
        return Geometry.segmentsIntersect(s.getStartX(), s.getStartY(),
                s.getEndX(), s.getEndY(), getStartX(), getStartY(),
                getEndX(), getEndY());
    }
}
