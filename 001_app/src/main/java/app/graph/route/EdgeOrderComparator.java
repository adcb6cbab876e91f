/*
 * Orders ClusterMember objects by their region's interval under strategy.routing. Smaller minimum
 * comes first; on equal minimums the larger maximum comes first. So [0,10] precedes [0,4], and
 * enclosing intervals precede those they contain.
 */
package app.graph.route;

import java.util.Comparator;

class EdgeOrderComparator implements Comparator {

	private final RoutingStrategy strategy;
	
	EdgeOrderComparator(RoutingStrategy strategy) {
		this.strategy = strategy;
	}
	
	public int compare(Object o1, Object o2) {
		Interval interval1 = ((ClusterMember)o1).regionOf(strategy.routing).interval();
		double a = interval1.getMin();
		Interval interval2 = ((ClusterMember)o2).regionOf(strategy.routing).interval();
		double b = interval2.getMin();
		if (a < b) {
			return -1;
		}
		if (a > b) {
			return 1;
		}
		a = interval1.getMax();
		b = interval2.getMax();
		if (a > b) {
			return -1;
		}
		if (a < b) {
			return 1;
		}
		return 0;
	}

}
