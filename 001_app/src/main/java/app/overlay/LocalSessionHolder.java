package app.overlay;

/**
 * Thread local that supplies a new <code>ScratchPool</code> for each thread.
 */
class LocalSessionHolder extends ThreadLocal {
	/**
	 * Runs on a thread's first get, so each thread gets its own pool.
	 */
	public Object initialValue() {
		return new ScratchPool();
	}
}
