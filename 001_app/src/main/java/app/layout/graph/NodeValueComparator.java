package app.layout.graph;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Orders {@link GridCell}s by their index.
 *
 */
class NodeValueComparator implements Comparator {

	/***** INTERFACE METHOD ****
	 * Compares its two arguments for order. Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal to,
	 * or greater than the second.
     * @return a negative integer, zero, or a positive integer as this object
	 * is less than, equal to, or greater than the specified object.
	 */
	public int compare(Object o1, Object o2) {

        GridCell cell1 = (GridCell)o1;
        GridCell cell2 = (GridCell)o2;
		// Cells with equal indices compare as zero.
		return ArraySorter.compare(cell1.getIndex(), cell2.getIndex());
	}
}
