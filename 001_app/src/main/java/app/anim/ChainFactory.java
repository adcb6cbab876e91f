package app.anim;

/**
 * Factory for ordered chains and step chains.
 *
 */
final class ChainFactory
{
	/**
	 * Step chains start each child only when reached; ordered chains start all at once.
	 */
	static AnimationContainer newStepChain() {
		return new StepSequentialGroup();
	}

	static AnimationContainer newOrderedChain() {
		return new OrderedSequentialGroup();
	}

    private ChainFactory() { }
}
