package app.graphml.writer;

import java.util.EventListener;

/**
 * Document listener
 */
public interface DocumentListener extends EventListener {
	
	/**
	 * Start document
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onDocumentStart(final XmlEvent event) throws WriteException;
	
	/**
	 * End document
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onDocumentEnd(final XmlEvent event) throws WriteException;
	
	/**
	 * Element started
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onElementStart(final XmlEvent event) throws WriteException;
	
	/**
	 * Element ended
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onElementEnd(final XmlEvent event) throws WriteException;

	/**
	 * Attribute added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onAttributeAdded(final XmlEvent event) throws WriteException;

	/**
	 * Text added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onTextAdded(final XmlEvent event) throws WriteException;
	
	/**
	 * Comment added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onCommentAdded(final XmlEvent event) throws WriteException;
	
	/**
	 * CDATA added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onCdataAdded(final XmlEvent event) throws WriteException;

	/**
	 * Processing instruction added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onProcessingInstruction(final XmlEvent event) throws WriteException;
	
	/**
	 * Fragment added
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onFragmentAdded(final XmlEvent event) throws WriteException;
	
	/**
	 * Node copied
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onNodeCopied(final XmlEvent event) throws WriteException;
	
	/**
	 * Node removed
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onNodeRemoved(final XmlEvent event) throws WriteException;
	
	/**
	 * Value changed
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onValueChanged(final XmlEvent event) throws WriteException;
	
	/**
	 * Binding changed
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onBindingChanged(final XmlEvent event) throws WriteException;
	
	/**
	 * Property changed
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onPropertyChanged(final XmlEvent event) throws WriteException;
	
	/**
	 * Error raised
	 * 
	 * @param event to handle
	 * @throws WriteException
	 */
	void onErrorRaised(final XmlEvent event) throws WriteException;
}
