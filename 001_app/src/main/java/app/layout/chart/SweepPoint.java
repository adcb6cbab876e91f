package app.layout.chart;

import app.config.ArraySorter;

/**
 * Orders points by bound only.
 */
class SweepPoint
	implements Comparable {
	final double bound;
	final double position;

	/**
	 * Creates a new <code>SweepPoint</code> with the given bound and
	 * position.
	 */
	SweepPoint(double bound, double position) {
		this.bound = bound;
		this.position = position;
	}

	/**
	 * Compares this object to the specified object by bound.
	 */
	public int compareTo(Object object) {
		// Two points with equal coordinates but different values compare as equal.
		double other = ((SweepPoint)object).bound;
		return ArraySorter.compare(bound, other);
	}

	public String toString() {
		return "SweepEntry{"
			+ "bound="
			+ bound
			+ ", position="
			+ position
			+ '}';
	}

}
