package app.graphml.writer;

import graphml.io.EventScope;

/**
 * Registration reference
 */
public class Registration {
	/**
	 * Pairs a binding with the event scope it was registered for.
	 */
	private Binding binding;

	private EventScope listener;

	/**
	 * Constructor
	 * 
	 * @param binding
	 * @param listener
	 */
	public Registration(final Binding binding, final EventScope listener) {
		this.binding = binding;
		this.listener = listener;
	}

	/**
	 * Get binding
	 * 
	 * @return binding
	 */
	public Binding getBinding() {
		return binding;
	}

	/**
	 * Get listener
	 * 
	 * @return listener
	 */
	public EventScope getListener() {
		return listener;
	}
}
