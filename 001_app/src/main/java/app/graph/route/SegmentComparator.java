/*
 * Orders distance objects along one axis of a sweep: by x when the sweep is vertical, by y
 * otherwise. The direction is ascending when the sweep rectangle starts before the bounds and
 * descending otherwise.
 */
package app.graph.route;

import app.config.ArraySorter;
import app.geom.Distance;
import app.geom.SweepInput;
import java.util.Comparator;

class SegmentComparator implements Comparator {
    private final SweepInput order;

    public SegmentComparator(SweepInput order) {
        this.order = order;
    }


    /** {@inheritDoc}
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object arg0, Object arg1) {
        Distance d0 = (Distance)arg0;
        Distance d1 = (Distance)arg1;

        // Example: a vertical sweep with rect x 10 and bounds x 20 sorts by ascending x; if both x
        // values were 20, the strict test fails and the order is descending.
        if (this.order.isVertical()) {
            if (this.order.getRect().getX() < this.order.getBounds().getX()) {
                return ArraySorter.compare(d0.getX(), d1.getX());
            } else {
                return -ArraySorter.compare(d0.getX(), d1.getX());
            }
        } else {
            if (this.order.getRect().getY() < this.order.getBounds().getY()) {
                return ArraySorter.compare(d0.getY(), d1.getY());
            } else {
                return -ArraySorter.compare(d0.getY(), d1.getY());
            }
        }
    }
}
