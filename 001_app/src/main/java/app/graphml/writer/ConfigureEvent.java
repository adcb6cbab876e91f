package app.graphml.writer;

import java.util.EventObject;
import java.util.List;

import graphml.io.EventScope;

/**
 * Reconfiguration event
 */
public final class ConfigureEvent extends EventObject {
	
	/** Context */
	private final WriteScope context;
	
	/** Collected registrations */
	private final List registrations;

	/**
	 * Constructor
	 * 
	 * @param source of event
	 * @param context of event
	 * @param registrations to add
	 */
	public ConfigureEvent(final Object source, 
	                      final WriteScope context,
	                      final List registrations) {
		super(source);

		this.context = context;
		this.registrations = registrations;
	}

	/**
	 * Add a binding for a subordinate node
	 * 
	 * @param binding to apply
	 * @param scope of binding
	 */
	public void register(final Binding binding, final EventScope scope) {
		// Adds to the list passed in at construction, so registrations become visible to whoever
		// supplied that list.
		registrations.add(new Registration(binding, scope));
	}
	
	/**
	 * Get context
	 * 
	 * @return context
	 */
	public WriteScope getContext() {
		return context;
	}
}
