/*
 * Orders segments by how far their center lies from a target point, measured across the segment: x
 * distance for vertical segments, y distance for the others. Nulls sort before any segment.
 * setTarget lets one comparator serve a new point, and it belongs between sorts, not during one.
 */
package app.layout.chart;

import app.geom.Distance;
import java.util.Comparator;

class DistanceComparator implements Comparator
{
    private Distance target;

    public DistanceComparator(Distance distance)
    {
        this.target = distance;
    }

    public void setTarget(Distance distance)
    {
        this.target = distance;
    }

    @Override
    public int compare(Object object, Object object2)
    {
        int flag = RoutingFlags.FLAG;
        Segment segment = (Segment)object;
        Segment segment2 = (Segment)object2;
        if (segment == null && segment2 == null) {
            return 0;
        }
        if (segment == null) {
            return -1;
        }
        if (segment2 == null) {
            return 1;
        }
        double distance;
        if (segment.isVertical()) {
            distance = Math.abs(segment.centerX() - this.target.x);
            if (flag != 0) {
                distance = Math.abs(segment.centerY() - this.target.y);
            }
        } else {
            distance = Math.abs(segment.centerY() - this.target.y);
        }
        double distance2;
        if (segment2.isVertical()) {
            distance2 = Math.abs(segment2.centerX() - this.target.x);
            if (flag != 0) {
                distance2 = Math.abs(segment2.centerY() - this.target.y);
            }
        } else {
            distance2 = Math.abs(segment2.centerY() - this.target.y);
        }
        // Example: with target (0,0), a vertical segment centered at (3,9) scores 3 and a
        // horizontal one centered at (1,5) scores 5, so the vertical one sorts first; equal scores
        // return 0.
        if (distance < distance2) {
            return -1;
        }
        if (!(distance > distance2)) return 0;
        return 1;
    }
}
