package app.layout.graph;

import java.util.Comparator;

/**
 * Comparison function which places dummy cells after all other cells.
 *
 */
class DummyLastNodeComparator implements Comparator {

    /**
     * @param grid Grid used by the function.
     */
    DummyLastNodeComparator(CellGrid grid) {
        // The grid is kept but never read by compare.
        this.grid = grid;
    }


    /***** INTERFACE METHOD ****
     * Compares its two arguments for order. Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal to,
     * or greater than the second.<p>
     */
    public int compare(Object o1, Object o2) {
        GridCell n1 = (GridCell)o1;
        GridCell n2 = (GridCell)o2;
        // Any two dummy cells compare equal, so among dummies the order depends only on the sort's
        // stability.
        if (n1.isDummy()) {
            if (n2.isDummy())
                return 0;
            else
                return 1;
        } else if (n2.isDummy()) {
            return -1;
        } else {
            // Only non-dummy cells reach this call, so GridCell.compareTo never sees a dummy here.
            return n1.compareTo(o2);
        }
    }


    /*============================================================
     * DATA MEMBER
     *============================================================*/

    private final CellGrid grid;

}
