/*
 * Orders sweep items by priority values from a PriorityOrder. Each item's input is tested for
 * direction by comparing its start y with its end y. The item's owner index then picks an entry
 * from either the upward or the downward priority array. The two entries are compared with
 * ArraySorter.compare.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.geom.SweepInput;
import java.util.Comparator;

class PriorityComparator implements Comparator {

    private final PriorityOrder order;

    PriorityComparator(final PriorityOrder order) {
        this.order = order;
    }

    public int compare(final Object o1, final Object o2) {
        SweepInput sin1 = ((SweepItem) o1).getInput();
        // Start y not below end y selects the upward array, so an input with equal y at both ends
        // counts as upward.
        final boolean verticalFirst = sin1.getStart().getY() >= sin1.getEnd().getY();
        final SweepInput sin2 = ((SweepItem) o2).getInput();
        final boolean verticalSecond = sin2.getStart().getY() >= sin2.getEnd().getY();
        return ArraySorter.compare(
                verticalFirst ? PriorityOrder.upwardPriorities(order)[SweepItem.getOwner((SweepItem) o1).getIndex()]
                        : PriorityOrder.downwardPriorities(order)[SweepItem.getOwner((SweepItem) o1).getIndex()],
                verticalSecond ? PriorityOrder.upwardPriorities(order)[SweepItem.getOwner((SweepItem) o2).getIndex()]
                        : PriorityOrder.downwardPriorities(order)[SweepItem.getOwner((SweepItem) o2).getIndex()]);
    }

}
