package app.graph.route;

/**
 * Abstract base class for counting and detecting specific step positions during iteration.
 */
abstract class StepCounter {
	/** Current step counter value */
	private long count= 0;

	/**
	 * Advances the counter and checks if the new count matches the specific condition.
	 */
	public boolean advance() {
		// The increment comes first, so the first call checks 1. The count is never reset.
		count++;
		return matches(count);
	}

	/**
	 * Checks whether the current counter value matches the specific condition.
	 */
	protected abstract boolean matches(long count);

	/**
	 * Returns the current count value.
	 */
	public long getCount() {
		return count;
	}
}
// end of class StepCounter
