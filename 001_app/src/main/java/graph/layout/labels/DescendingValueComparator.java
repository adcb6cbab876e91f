package graph.layout.labels;

import java.util.Comparator;

/**
 * Compares nodes by decreasing value in the context of the current radial instance.
 *
 */

class DescendingValueComparator implements Comparator {

	private final RadialLayouter owner;

	DescendingValueComparator(RadialLayouter owner) {
		this.owner = owner;
	}

	public int compare(Object obj1, Object obj2) {

		// Reads owner.nodeValues on every call, so that map must be set before sorting.
		double value1 = owner.nodeValues.getDouble(obj1);
		double value2 = owner.nodeValues.getDouble(obj2);

		// Larger values come first. Equal values and NaN compare as 0.
		return (value1 > value2) ? -1 : ((value1 < value2) ? 1 : 0);
	}
}
