package io.graphml.input;

import java.util.EventListener;

/**
 * Observer interface for listeners notified by {@link GraphmlReader} when the
 * child elements of an XML element are processed.
 * 
 */
public interface ChildParseListener extends EventListener {
	/**
	 * Method invoked when the child elements of an element are processed.
	 * 
	 * @param  ee Provides the reader, the current context, the current
	 *        	  element and the collection that receives the results.
	 * @throws DeserializationException Signaling an error.
	 */
	void handleParse(ElementEvent ee) throws DeserializationException;
}
