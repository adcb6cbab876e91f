/*
 * Sweep event for a point of a horizontal or vertical segment, tagged as a start, point or end
 * event. Events are ordered first by their coordinate along the sweep axis, which
 * GeometryUtils.coordinateOf takes from the point and the horizontal flag. Ties are broken by
 * type, so at the same position a start comes before a point, and a point before an end. Static
 * accessors give other classes in the package the point, orientation and type.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.geom.Distance;

class SegmentSweepEvent implements Comparable {

    private static final int TYPE_START = 0;

    private static final int TYPE_POINT = 1;

    private static final int TYPE_END = 2;

    private final int type;

    private final Distance point;

    /**
     * This stays null for events made by the single-point constructor.
     */
    private final Distance secondPoint;

    private final boolean horizontal;

    private final boolean fixed;

    private SegmentSweepEvent(Distance point, boolean horizontal) {
        this(point, null, TYPE_POINT, horizontal, false);
    }

    private SegmentSweepEvent(Distance point, Distance secondPoint, int type, boolean horizontal,
            boolean fixed) {
        this.secondPoint = secondPoint;
        this.type = type;
        this.point = point;
        this.horizontal = horizontal;
        this.fixed = fixed;
    }

    private int getType() {
        return this.type;
    }

    private double getPosition() {
        return GeometryUtils.coordinateOf(this.point, this.horizontal);
    }

    private Distance getPoint() {
        return this.point;
    }

    private boolean isHorizontal() {
        return this.horizontal;
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public int compareTo(Object o) {
        SegmentSweepEvent ev = (SegmentSweepEvent) o;

        // For example, a START and an END both at position 5 tie here, and the type comparison of
        // 0 against 2 puts the START first. A tie on both keys returns 0.
        int r = ArraySorter.compare(getPosition(), ev.getPosition());
        if (r == 0)
            r = ArraySorter.compare(getType(), ev.getType());
        return r;
    }

    public String toString() {
        return "SweepEvent [" + typeName(this.type) + ", horizontal=" + this.horizontal + ", fixed=" + this.fixed + ", "
                + this.point + ']';
    }

    private static String typeName(int type) {
        switch (type) {
            case TYPE_START:
                return "START";
            case TYPE_POINT:
                return "POINT";
            case TYPE_END:
                return "END";
            // Any type other than the three constants prints as NONE.
            default:
                return "NONE";
        }
    }

    static boolean horizontalOf(SegmentSweepEvent target) {
        return target.isHorizontal();
    }

    static Distance pointOf(SegmentSweepEvent target) {
        return target.getPoint();
    }

    static int typeOf(SegmentSweepEvent target) {
        return target.getType();
    }
}
