package app.graphml.writer;

import java.util.EventObject;

/**
 * Configuration event
 */
public class XmlEvent extends EventObject {
	
	/** Context */
	private final WriteScope context;
	
	/** Assigned value */
	private final Object value;

	/**
	 * Constructor
	 * 
	 * @param source node of event
	 * @param context of event
	 * @param value of event
	 */
	public XmlEvent(final Object source, 
	                final WriteScope context, 
	                final Object value) {
		// The source node becomes the EventObject source; context and value are fixed for the
		// event's lifetime.
		super(source);

		this.context = context;
		this.value = value;
	}

	/**
	 * Get context
	 * 
	 * @return context
	 */
	public WriteScope getContext() {
		return context;
	}
	
	/**
	 * Get assigned value
	 * 
	 * @return value
	 */
	public Object getValue() {
		return value;
	}
}
