package app.anim;

/**
 * Factory for weighted groups and parallel groups.
 *
 */
final class GroupFactory
{
	/**
	 * Callers get only the AnimationContainer interface, not the concrete group type.
	 */
	static AnimationContainer newWeighted() {
		return new WeightedGroup();
	}
	
	static AnimationContainer newParallel() {
		return new ParallelGroup();
	}
}
