package app.layout.tree;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.NodeMap;

class ReverseSizeComparator implements Comparator {

	/**
	 * Storage for the size values associated with the types.
	 * An Integer value is stored for each type object.
	 */
	private final NodeMap type2Size;

	private final RouteSegment outer;

	ReverseSizeComparator(final RouteSegment _outer, final NodeMap type2Size) {
		outer = _outer;
		this.type2Size = type2Size;
	}

	public int compare(final Object o1, final Object o2) {
		final int size1 = type2Size.getInt(o1);
		final int size2 = type2Size.getInt(o2);
		// Negated so that larger sizes sort first.
		return -ArraySorter.compare(size1, size2);
	}
}
