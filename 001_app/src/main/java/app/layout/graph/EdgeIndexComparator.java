package app.layout.graph;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Orders {@link GridColumn}s by their index.
 *
 */
class EdgeIndexComparator implements Comparator {

	/***** INTERFACE METHOD ****
	 * Compares its two arguments for order. Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal to,
	 * or greater than the second.
	 *
	 * @return a negative integer, zero, or a positive integer as this object
	 * is less than, equal to, or greater than the specified object.
	 */
	public int compare(Object o1, Object o2) {
		GridColumn edge1 = (GridColumn)o1;
		GridColumn edge2 = (GridColumn)o2;
		// Columns with equal indices compare as zero.
		return ArraySorter.compare(edge1.getIndex(), edge2.getIndex());
	}


}
