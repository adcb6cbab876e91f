package app.graphml.writer;

import java.util.EventListener;

/**
 * Binding listener
 */
public interface BindingListener extends EventListener {

	/**
	 * Handle binding
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onEvent(final BindingEvent event) throws WriteException;
}
