package app.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the pairs of boxes that touch or overlap: the elements ({@link SweepHandler}s) are sorted
 * by their left sides and swept from left to right; each pair found is handed to the listener once.
 */
public final class ListSorter {
    private ListSorter() {
    }

    public static void sort(Collection elements, PairListener listener) {
        final List items = new ArrayList(elements);
        final Rect[] boxes = new Rect[items.size()];
        Integer[] order = new Integer[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = ((SweepHandler) items.get(i)).getBounds();
            order[i] = Integer.valueOf(i);
        }
        java.util.Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(boxes[((Integer) a).intValue()].getX(), boxes[((Integer) b).intValue()].getX());
            }
        });
        List active = new ArrayList();
        for (int k = 0; k < order.length; k++) {
            int i = order[k].intValue();
            Rect r = boxes[i];
            for (int j = active.size() - 1; j >= 0; j--) {
                int o = ((Integer) active.get(j)).intValue();
                Rect q = boxes[o];
                if (q.getMaxX() < r.getX()) {
                    active.remove(j);
                } else if (q.getY() <= r.getMaxY() && r.getY() <= q.getMaxY()) {
                    listener.accept(items.get(o), items.get(i));
                }
            }
            active.add(order[k]);
        }
    }

    public static void sweep(Collection elements, PairListener listener) {
        sort(elements, listener);
    }

    public static void forEachPair(Collection elements, PairListener listener) {
        sort(elements, listener);
    }
}
