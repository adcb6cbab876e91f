/*
 * Orders Distance points by x, then by y, treating coordinates within 1e-6 as equal. For example,
 * (1,2) against (1,3) gives -1.
 */
package app.graph.route;

import app.geom.Distance;
import java.util.Comparator;

class PointComparator implements Comparator {

	private final RoutingLayout layout;
	
	PointComparator(RoutingLayout layout) {
		this.layout = layout;
	}
	
	public int compare(Object o1, Object o2) {
		Distance coordinates1 = (Distance)o1;
		Distance coordinates2 = (Distance)o2;
		if (coordinates1.getX() < coordinates2.getX() - 1e-06) {
			return -1;
		}
		if (coordinates1.getX() > coordinates2.getX() + 1e-06) {
			return 1;
		}
		if (coordinates1.getY() < coordinates2.getY() - 1e-06) {
			return -1;
		}
		if (coordinates1.getY() > coordinates2.getY() + 1e-06) {
			return 1;
		}
		// Reached only when both coordinates agree within 1e-6, so the sums differ by under 2e-6
		// and the int cast yields 0.
		return (int)(coordinates1.getX() + coordinates1.getY() - (coordinates2.getX() + coordinates2.getY()));
	}

}
