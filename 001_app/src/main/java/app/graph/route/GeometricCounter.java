package app.graph.route;

/**
 * Step counter implementation that tracks positions in a growing progression.
 * Each detection widens the gap to the next one by another step, so the
 * detection thresholds grow quadratically.
 */
class GeometricCounter extends StepCounter {

	/** Base step size for the interval calculation */
	private final long step;

	/** Next target count value for detection */
	private long nextThreshold;

	/** Counter tracking the number of times the threshold has been reached */
	private int hits= 0;

	/**
	 * Creates a GeometricCounter with the specified step size.
	 */
	GeometricCounter(long step) {
		this.step= 1 * step;
		nextThreshold= this.step;
	}

	/**
	 * Checks if the count matches the next target value, then advances the target by step times the number of hits so far.
	 */
	protected boolean matches(long count) {
		// With step 3 it matches at 3, 6, 12, 21. With step 0 the first threshold is 0 and count
		// starts at 1, so it never matches.
		if (count == nextThreshold) {
			hits++;
			nextThreshold+= step * hits;
			return true;
		} else return false;
	}
}
// end of class GeometricCounter
