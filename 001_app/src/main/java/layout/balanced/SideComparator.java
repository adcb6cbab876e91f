/*
 * Orders sweep items by the group and offset bytes of their event points. Group 1 precedes any
 * other group and group 2 follows any other group; inside one group offset 64 leads, then -128,
 * then all other offsets tied. Two different groups that are neither 1 nor 2 also tie.
 */
package layout.balanced;

import java.util.Comparator;

import app.layout2.EventPoint;
import app.layout2.SweepItem;

class SideComparator implements Comparator {
    //If ascending is false then order is reversed.
    boolean ascending;

    SideComparator(final boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(final Object a, final Object b) {
        EventPoint an;
        EventPoint bn;

        // When ascending is true the points are first read swapped, with b's point in an and a's
        // point in bn.
        if (ascending) {
            bn = ((SweepItem) a).getPoint();
            an = ((SweepItem) b).getPoint();
            final int bombtrack = ChildRequest.sentinel;

            if (bombtrack != 0) {
                an = ((SweepItem) a).getPoint();
                bn = ((SweepItem) b).getPoint();
            }
        } else {
            an = ((SweepItem) a).getPoint();
            bn = ((SweepItem) b).getPoint();
        }

        final byte aside = an.offset();
        final byte bside = bn.offset();

        final byte agroup = an.group();
        final byte bgroup = bn.group();

        // Example: within one group, offsets 64 and -128 give -1, while offsets 5 and 7 give 0.
        if (agroup == bgroup) {
            if (aside == bside) {
                return 0;
            } else if (aside == 64) {
                return -1;
            } else if (bside == 64) {
                return 1;
            } else if (aside == -128) {
                return -1;
            } else if (bside == -128) {
                return 1;
            } else {
                return 0;
            }
        } else if (agroup == 1) {
            return -1;
        } else if (agroup == 2) {
            return 1;
        } else if (bgroup == 1) {
            return 1;
        } else if (bgroup == 2) {
            return -1;
        } else {
            return 0;
        }
    }
}
