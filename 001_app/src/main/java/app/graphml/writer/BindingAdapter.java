package app.graphml.writer;

import graphml.io.EventScope;
import graphml.io.ValueBinder;

/**
 * Type-sensitive binding handler
 */
public class BindingAdapter extends TypedProperty {

	/** Binding listener */
	private BindingListener listener;

	/** Assigned type */
	private Class type;

	/**
	 * Constructor
	 * 
	 * @param name of property
	 * @param scope of control
	 * @param value to bind
	 */
	public BindingAdapter(final String name, final EventScope scope, final ValueBinder value) {
		super(name, scope, value);
	}

	/**
	 * Set binding listener
	 * 
	 * @param listener to set
	 */
	public void setListener(final BindingListener listener) {
		this.listener = listener;
	}

	/**
	 * Get binding listener
	 * 
	 * @return listener
	 */
	public BindingListener getListener() {
		return listener;
	}

	/**
	 * Set object type
	 * 
	 * @param type to use
	 */
	public void setType(final Class type) {
		this.type = type;
	}

	/**
	 * Get object type
	 * 
	 * @return type assigned
	 */
	public Class getType() {
		return type;
	}

	protected void route(final WriteScope scope, final Object value)
	    throws WriteException {
		int loopFlag = WriteException.loopFlag;

		if (null != listener) {
			// The event is built with this adapter as source and carries the configured type,
			// which may be null.
			listener.onEvent(new BindingEvent(this, scope, value, type));
			
			if (0 == loopFlag) {
				return;
			}
		}

		// With a type set, the value is dispatched under that type; otherwise the plain dispatch
		// uses the scope itself and no type.
		if (null != getType()) {
			scope.dispatch(scope, value, getType());
		} else {
			scope.dispatch(value);
		}
	}
}
