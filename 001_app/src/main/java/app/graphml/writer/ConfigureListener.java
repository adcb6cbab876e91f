package app.graphml.writer;

import java.util.EventListener;

/**
 * Configuration listener
 */
public interface ConfigureListener extends EventListener {
	
	/**
	 * Register binding
	 * 
	 * @param event details of reconfiguration
	 * @throws WriteException
	 */
	void onConfigure(final ConfigureEvent event) throws WriteException;
}
