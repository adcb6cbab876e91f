package app.layout.tree;

import app.layout2.SweepItem;
import app.layout2.EventPoint;

/**
 * Comparable wrapper for a sweep item, ordered by
 * the kind of its EventPoint.
 */
final class SortableItem implements Comparable {
    SweepItem item;

    int index;

    private boolean reversed;

    private SortableItem(SweepItem item, int index, boolean reversed) {
        this.item = item;
        this.index = index;
        this.reversed = reversed;
    }

    public int compareTo(Object o) {
        SortableItem other = (SortableItem) o;        // other sortable item
        EventPoint aEvent = item.getEventPoint();
        EventPoint bEvent = other.item.getEventPoint();
        // A start label maps to -1, an end label to 0 and any other to 1, so start labels sort before end labels, which sort
        // before the rest. An item that is both counts as a start label. The index field takes no part in
        // the order.
        int oa = aEvent.isStart() ? -1 : (aEvent.isEnd() ? 0 : 1);
        // Reversing negates both ranks. The difference then stays within -2..2, so it cannot
        // overflow.
        if (reversed)
            oa *= -1;
        int ob = bEvent.isStart() ? -1 : (bEvent.isEnd() ? 0 : 1);
        if (reversed)
            ob *= -1;
        return oa - ob;
    }
}
