/*
 * Compares scored indices by value, falling back to their order field when the values are nearly
 * equal.
 */
package app.graph.route;

import app.config.ArraySorter;
import java.util.Comparator;

class PriorityComparator implements Comparator {
	private final PriorityFrontier frontier;

	PriorityComparator(PriorityFrontier frontier) {
		this.frontier = frontier;
	}

	public int compare(Object first, Object second) {
		ScoredIndex left = (ScoredIndex)first;
		ScoredIndex right = (ScoredIndex)second;
		int result;
		// Values 2.0 and 2.0000005 differ by less than 1.0E-6, so they tie and order decides.
		// Order is compared right to left, so it sorts the opposite way to value.
		if (Math.abs(left.value - right.value) < 1.0E-6) {
			result = ArraySorter.compare(right.order, left.order);
		} else {
			result = ArraySorter.compare(left.value, right.value);
		}

		return result;
	}
}
