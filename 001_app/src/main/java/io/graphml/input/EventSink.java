package io.graphml.input;

/**
 * Provider registry interface for event listeners.
 * 
 */
public interface EventSink {
	/**
	 * Registers a new event listener.
	 * 
	 * @param listener Listener to be registered.
	 */
	void beforeEvent(ParseListener listener);
	
	/**
	 * Registers a new event listener.
	 * 
	 * @param listener Listener to be registered.
	 */
	void afterEvent(ParseListener listener);
}
