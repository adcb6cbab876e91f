/*
 * Compares two ConnectorPathBuilder objects at one segment index: lower kind first, then shorter
 * length. For example, equal kinds with lengths 3.0 and 5.5 give -1. The raw kind difference is
 * returned, so only its sign matters.
 */
package app.graph.route;

import java.util.Comparator;

class PathSegmentComparator implements Comparator {
	
	private final int segmentIndex;
	private final LayoutContext3 context;
	
	PathSegmentComparator(LayoutContext3 context, int segmentIndex) {
		this.context = context;
		this.segmentIndex = segmentIndex;
	}
	
	public int compare(Object o1, Object o2) {
		 ConnectorPathBuilder p1 = (ConnectorPathBuilder)o1;
		 ConnectorPathBuilder p2 = (ConnectorPathBuilder)o2;
		 int result = p1.kinds[segmentIndex] - p2.kinds[segmentIndex];
		 if (result != 0) {
		     return result;
		 }
		 double d = p1.lengths[segmentIndex] - p2.lengths[segmentIndex];
		 return d == 0.0 ? 0 : (d < 0.0 ? -1 : 1);
	}

}
