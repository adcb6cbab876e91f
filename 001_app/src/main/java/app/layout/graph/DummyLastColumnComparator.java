package app.layout.graph;

import java.util.Comparator;

/**
 * Comparison function which places dummy columns after all other columns.
 *
 */
class DummyLastColumnComparator implements Comparator {

    /**
     * @param grid Grid used by the function.
     */
    DummyLastColumnComparator(CellGrid grid) {
        this.grid = grid;
    }


    /***** INTERFACE METHOD ****
     * Compares its two arguments for order. Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal to,
     * or greater than the second.<p>
     */
    public int compare(Object o1, Object o2) {
        GridColumn c1 = (GridColumn)o1;
        GridColumn c2 = (GridColumn)o2;
        // Any two dummy columns compare equal, so among dummies the order depends only on the
        // sort's stability.
        if (c1.isDummy()) {
            if (c2.isDummy())
                return 0;
            else
                return 1;
        } else if (c2.isDummy()) {
            return -1;
        } else {
            // Only non-dummy columns reach this call, so GridColumn.compareTo never sees a dummy
            // here.
            return c1.compareTo(o2);
        }
    }


    /*============================================================
     * DATA MEMBER
     *============================================================*/

    private final CellGrid grid;

}
