/*
 * Sorts sweep items by their event point's kind. Kind 1 maps to 0 and any other kind to 1, while
 * kind 2 maps to 2, so kind 2 comes last.
 */
package alias.unify;

import java.util.Comparator;

import app.layout2.SweepItem;

/**
 * Orders sweep items by the kind of their node: kind 1 first, kind 2 last,
 * all other kinds in between.
 */
class RankComparator implements Comparator {

    private static final int ORDER_HIGH = 0;
    private static final int ORDER_LOW = 1;
    private static final int ORDER_MID = 2;

    public int compare(Object obj1, Object obj2) {
        SweepItem s1 = (SweepItem) obj1;
        SweepItem s2 = (SweepItem) obj2;
        int order1 = orderOf(s1.getEventPoint().getKind());
        int order2 = orderOf(s2.getEventPoint().getKind());
        // Example: kinds 2 and 5 give 2 and 1, so this returns 1 and kind 5 sorts first.
        if (order1 < order2) {
            return -1;
        } else if (order1 > order2) {
            return 1;
        } else {
            return 0;
        }
    }

    private int orderOf(int kind) {
        if (kind == 1) {
            return ORDER_HIGH;
        }
        if (kind == 2) {
            return ORDER_MID;
        }
        return ORDER_LOW;
    }
}
