package io.graphml.input;

import java.util.EventListener;

/**
 * Observer interface for listener objects that convert XML nodes into
 * objects of a requested type.
 * 
 */
public interface DeserializeListener extends EventListener {
	/**
	 * Method invoked when an XML node should be converted into an object
	 * of the requested type.
	 *
	 * @param me Encapsulates the current XML data and the actual deserialization context.
	 * @throws DeserializationException Signaling an error.
	 */
	void handleDeserialize(DeserializationRequest me) throws DeserializationException;
}
