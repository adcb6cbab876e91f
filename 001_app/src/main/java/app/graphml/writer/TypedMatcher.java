package app.graphml.writer;

/**
 * Type-sensitive matcher
 */
public abstract class TypedMatcher extends MatchingListener {
	
	public boolean matches(final BindingEvent event) {
		final Object value = event.getValue();
		final WriteScope ctx = event.getContext();
		
		// Exact class equality: subclasses of the resolved class do not match, and a null value
		// never matches.
		return ((null != value) && (value.getClass() == resolveClass(ctx)));
	}
	
	/**
	 * Resolve type
	 * 
	 * @param ctx of processing
	 * @return class to expect
	 */
	protected abstract Class resolveClass(final WriteScope ctx);
}
