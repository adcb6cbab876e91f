/*
 * Orders GridColumn objects by ascending getPosition. For example, positions 2.0 and 7.5 compare
 * as -1; equal positions give 0.
 */
package app.graph.route;

import app.layout.graph.GridColumn;
import java.util.Comparator;

class NodeDistanceComparator implements Comparator {

	private final PolylineEdgeRouter router;
	
	NodeDistanceComparator(PolylineEdgeRouter router) {
		this.router = router;
	}
	
	public int compare(Object o1, Object o2) {
		double a = ((GridColumn)o1).getPosition();
		double b = ((GridColumn)o2).getPosition();
		if (a < b) {
			return -1;
		}
		if (a > b) {
			return 1;
		}
		return 0;
	}

}
