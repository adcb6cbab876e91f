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
        // First maps to -1, last to 0 and any other to 1, so first sorts before last, which sorts
        // before the rest. An item that is both counts as first. The index field takes no part in
        // the order.
        int oa = aEvent.isFirst() ? -1 : (aEvent.isLast() ? 0 : 1);
        // Reversing negates both ranks. The difference then stays within -2..2, so it cannot
        // overflow.
        if (reversed)
            oa *= -1;
        int ob = bEvent.isFirst() ? -1 : (bEvent.isLast() ? 0 : 1);
        if (reversed)
            ob *= -1;
        return oa - ob;
    }
}
