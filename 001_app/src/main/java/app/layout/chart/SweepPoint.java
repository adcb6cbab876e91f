package app.layout.chart;

import app.config.ArraySorter;

/**
 * Orders points by coordinate only.
 */
class SweepPoint
	implements Comparable {
	final double coordinate;
	final double value;

	/**
	 * Creates a new <code>SweepPoint</code> with the given coordinate and
	 * value.
	 */
	private SweepPoint(double coordinate,  double value) {
		// Private, so instances can only be created inside this class.
		this.coordinate = coordinate;
		this.value = value;
	}

	/**
	 * Compares this object to the specified object by coordinate.
	 */
	public int compareTo(Object object) {
		// Two points with equal coordinates but different values compare as equal.
		double other = ((SweepPoint)object).coordinate;
		return ArraySorter.compare(coordinate, other);
	}

	public String toString() {
		return "SweepEntry{"
			+ "coordinate="
			+ coordinate
			+ ", value="
			+ value
			+ '}';
	}

}
