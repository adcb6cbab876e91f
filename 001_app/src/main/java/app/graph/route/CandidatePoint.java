package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;

/**
 * Represents an orthogonal interval between two points.
 */
public class CandidatePoint {
    /**
     * Range of values
     */
    private final Interval range;

    /**
     * Location coordinate for end points
     * When vertical, location is an x-coordinate
     * When horizontal, location is a y-coordinate.
     */
    private final double location;

    /**
     * Indicates orientation of interval
     */
    private final boolean vertical;

    /**
     * Creates an interval using the given coordinates.
     * If the y-extent is larger than the x-extent, orientation is vertical and location is x1.
     * Otherwise orientation is horizontal and location is y1.
     * Equal extents throw an exception.
     */
    CandidatePoint(double x1, double y1, double x2, double y2) {
        // Equal extents include a zero-length interval and exact diagonals, and both are rejected.
        // Example: (0, 0)-(3, 3) throws; (0, 0)-(1, 5) is vertical at x 0 with range 0 to 5.
        if (Math.abs(y1 - y2) == Math.abs(x1 - x2)) {
            throw new  IllegalStateException("Not able to calculate the orientation.");
        }

        vertical = Math.abs(x1 - x2) < Math.abs(y1 - y2);
        // The location comes from the first point only; the second point's cross coordinate is
        // ignored.
        range = vertical ? new Interval(y1, y2) : new Interval(x1, x2);
        location = vertical ? x1 : y1;
    }

    public CandidatePoint(double min, double max, double location, boolean vertical) {
        this(new Interval(min, max), location, vertical);
    }

    /**
     * Creates an interval from the given range.
     */
    public CandidatePoint(Interval range, double location, boolean vertical) {
        if (range == null) {
            throw new IllegalArgumentException("range must not be null");
        }
        this.range = range;
        this.location = location;
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return (vertical);
    }

    public double getStart() {
        return range.getMin();
    }

    public double getEnd() {
        return range.getMax();
    }

    public double getLength() {
        return range.getMax() - range.getMin();
    }

    public Interval getRange() {
        return range;
    }

    public double getLocation() {
        return location;
    }

    public Distance getPoint() {
        // The point is the range centre placed at the location. Example: vertical, range 2 to 6,
        // location 3 gives (3, 4).
        double crossEnd = range.getCenter();
        return vertical
                ? new Distance(location, crossEnd)
                : new Distance(crossEnd, location);
    }

    /**
     * Does this Interval cross passed in Interval
     */
    public boolean crosses(CandidatePoint p) {
        // Only intervals of opposite orientation can cross. Each location must lie in the other's
        // range.
        if (vertical == p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have same orientation");
        }

        return range.contains(p.location) && p.range.contains(location);
    }

    /**
     * Computes the gap between two orthogonal intervals.
     * Throws an error if the intervals have different orientation
     */
    public double gap(CandidatePoint p) {
        if (vertical != p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }

        return getRange().distanceToInterval(p.getRange());
    }

    /**
     * Computes the distance between two orthogonal intervals.
     * For the same orientation, it is the gap between the ranges plus the difference of the locations.
     * For different orientations, it is the distance of each range to the other interval's location, summed.
     *
     * @param p segment to compute distance from
     * @return distance to orthogonal bounds
     */
    public double distance(CandidatePoint p) {
        // For the same orientation, the range gap and the location difference are added. For
        // opposite orientations, each range's distance to the other's location is added.
        if (vertical == p.vertical) {
            return getRange().distanceToInterval(p.getRange()) + Math.abs(getLocation() - p.getLocation());
        }

        return getRange().distanceTo(p.getLocation()) + p.getRange().distanceTo(getLocation());
    }

    /**
     * Computes the distance between the two intervals along the interval location axis.
     * Throws an error if the intervals have different orientation
     */
    double locationDistance(CandidatePoint p) {
        if (vertical != p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }
        return Math.abs(location - p.location);
    }

    /**
     * Does the passed interval overlap this interval exactly.
     *
     * @param p interval to test for overlap
     * @return does this interval overlap passed interval
     */
    public boolean overlaps(CandidatePoint p) {
        return overlapsWithin(p, 0.0);
    }

    /**
     * Does the passed interval overlap within the given distance
     * For no distance, call .overlaps(p)
     *
     * @param p        interval to test for overlap
     * @param distance A margin to consider when evaluating the bound.
     * @return Whether this interval overlaps within a specified distance as another.
     */
    public boolean overlapsWithin(CandidatePoint p, double distance) {
        if (vertical != p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }
        return range.overlapsWithin(p.range, distance);
    }

    /**
     * Is the passed range contained exactly in this Range. In other words, is this range a superset of passed range
     */
    public boolean containsInterval(CandidatePoint p) {
        if (vertical != p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }
        return range.containsInterval(p.range);
    }

    /**
     * Is range(s) same
     */
    public boolean intersectsRange(CandidatePoint p) {
        if (vertical != p.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }
        // Compares the ranges for approximate equality, not overlap.
        return range.approxEquals(p.range);
    }

    /**
     * Returns an interval over the intersection of both ranges at the second interval's location,
     * or null if the ranges do not intersect.
     * Throws an error if the intervals have different orientation
     */
    public static CandidatePoint merge(CandidatePoint p1, CandidatePoint p2) {
        if (p1.vertical != p2.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }

        // Takes the common part of both ranges and places it at p2's location; p1's location is
        // dropped. Returns null when the ranges do not meet.
        Interval k = Interval.intersection(p1.range, p2.range);
        return (k != null) ? new CandidatePoint(k.getMin(), k.getMax(), p2.location, p2.isVertical()) : null;
    }

    /**
     * Returns an interval over the union of both ranges at the second interval's location.
     * Throws an error if the intervals have different orientation
     */
    public static CandidatePoint intersect(final CandidatePoint p, final CandidatePoint p1) {
        if (p.vertical != p1.vertical) {
            throw new IllegalArgumentException("orthogonal intervals have different orientation");
        }
        // Spans both ranges at p1's location and never returns null.
        Interval k = Interval.union(p.range, p1.range);
        return new CandidatePoint(k.getMin(), k.getMax(), p1.location, p1.isVertical());
    }

    public String toString() {
        return "OrthogonalInterval{" +
                "range=" + range +
                ", location=" + location +
                ", isVertical=" + vertical +
                '}';
    }

    //-------------------------------------------------------------------------

    /**
     * @return The y-coordinate of the end point.
     */
    private double getMaxCoord() {
        // These four give the end points: vertical yields (location, start) and (location, end),
        // horizontal yields (start, location) and (end, location).
        return vertical ? getEnd() : location;
    }

    /**
     * @return The x-coordinate of the end point.
     */
    private double getMinCoord() {
        return vertical ? location : getEnd();
    }

    /**
     * @return The y-coordinate of the start point.
     */
    private double getCrossEnd() {
        return vertical ? getStart() : location;
    }

    /**
     * @return The x-coordinate of the start point.
     */
    private double getCrossStart() {
        return vertical ? location : getStart();
    }

    /**
     * Returns whether the bounds contain the start point or the end point of the interval.
     * @param bounds The bounds to test.
     * @param point The interval to test.
     * @return Whether either end point lies in the bounds.
     */
    static boolean isInside(Rect bounds, CandidatePoint point) {
        // True if either end point lies in the bounds. An interval crossing the bounds with both
        // ends outside gives false.
        final double crossStart = point.getCrossStart();
        final double crossEnd = point.getCrossEnd();

        final double minCoord = point.getMinCoord();
        final double maxCoord = point.getMaxCoord();

        return bounds.contains(crossStart, crossEnd) || bounds.contains(minCoord, maxCoord);
    }

    /**
     * True only when both end points lie in the bounds.
     */
    static boolean containsBoth(Rect bounds, CandidatePoint point) {
        final double crossStart = point.getCrossStart();
        final double crossEnd = point.getCrossEnd();

        final double minCoord = point.getMinCoord();
        final double maxCoord = point.getMaxCoord();
        return bounds.contains(crossStart, crossEnd) && bounds.contains(minCoord, maxCoord);
    }
}
