/*
 * Orders objects by the score of the PackedScore each maps to in values, highest first. For
 * example, scores 5 and 3 put 5 first; equal scores tie.
 */
package app.graph.route;

import app.graph.Attributes;
import java.util.Comparator;

class DescendingValueComparator implements Comparator {

	private Attributes values;
	
	DescendingValueComparator(Attributes values) {
		this.values = values;
	}
	
	public int compare(Object o1, Object o2) {
		int a = ((PackedScore)values.get(o1)).score();
		int b = ((PackedScore)values.get(o2)).score();
		if (a < b) {
			return 1;
		}
		if (a > b) {
			return -1;		
		}
		return 0;
	}

}
