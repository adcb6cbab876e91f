package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * This class is the abstract superclass for editors which use controls,
 * such as a text field, a combo box or an option button.
 */
public abstract class ItemEditor implements SettingEditor, ComponentHost, ObservableSource, VetoNotifier {

    /**
     * The name of the enabled property, as it applies to this class.
     */
    public static final String ENABLED = "enabled";

    /**
     * The name of the value property, as it applies to this class.
     */
    public static final String VALUE = "value";

    /**
     * The name of the undefined value property, as it applies to this class.
     */
    public static final String VALUE_UNDEFINED = "valueUndefined";

    /**
     * The name of the autoCommit property, as it applies to this class.
     */
    public static final String AUTO_COMMIT = "autoCommit";

    /**
     * The name of the autoAdopt property, as it applies to this class.
     */
    public static final String AUTO_ADOPT = "autoAdopt";

    Flags context;

    private boolean enabled;
    private boolean autoAdopt;
	final ChangeSupport changeSupport;

    /**
     * Construct an instance of this class using the supplied Flags
     * context argument. This constructor constructs a support instance for
     * property change notification.
     *
     * @param    context        the Flags context holding the parameter to edit.
     */
    protected ItemEditor(Flags context) {
		this.context = context;
		changeSupport = new ChangeSupport(this);
		// The autoCommit attribute seeds the enabled field; both flags are false unless the
		// context attribute is exactly Boolean.TRUE.
		enabled = Boolean.TRUE.equals(context.getAttribute("ItemEditor.autoCommit"));
		autoAdopt = Boolean.TRUE.equals(context.getAttribute("ItemEditor.autoAdopt"));
    }

   /**
     * Return the Flags context held by this instance.
     *
     * @return    the Flags context held by this instance.
     */
    public Flags getContext() {
		return context;
    }

    public Flags getFlags() {
		return context;
    }

    /** Commits the edited value to the option. */
    public void apply() {
		commitValue();
    }

    /** Shows the option's value again. */
    public void refresh() {
		adoptValue();
    }

    /** Shows the option's default value. */
    public void reset() {
		resetValue();
    }

    /** The value shown in the editor. */
    public abstract Object getValue();

    public abstract void setValue(Object value);

    /** Whether the editor can be used. */
    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    /** Whether the editor shows the value as undefined. */
    public abstract boolean isSelectedState();

    public abstract void setSelectedState(boolean undefined);

    public boolean isProhibited() {
		return isSelectedState();
    }

    /** The component that shows the editor. */
    public abstract javax.swing.JComponent getComponent();

    /**
     * Return the autoCommit property of this instance.
     *
     * @return    true if changes are committed automatically; false otherwise.
     */
    public boolean isAutoCommit() {
		return enabled;
    }

    /**
     * Set the autoCommit property of this instance to the specified value.
     *
     * @param    enabled            a new value for the autoCommit property.
     */
    public void setAutoCommit(boolean enabled) {
		if (this.enabled != enabled) {
	    	boolean previous = this.enabled;
	    	this.enabled = enabled;
	    	// Only a real change fires an event, reported under the autoCommit property name
	    	// rather than "enabled".
	    	firePropertyChange(ItemEditor.AUTO_COMMIT, ColorUtil.wrap(previous), ColorUtil.wrap(enabled));
		}
    }

    /**
     * Return the autoAdopt property of this instance.
     *
     * @return    true if values are adopted automatically; false otherwise.
     */
    public boolean isAutoAdopt() {
		return autoAdopt;
    }

    /**
     * Set the autoAdopt property of this instance to the specified value.
     *
     * @param    autoAdopt            a new value for the autoAdopt property.
     */
    public void setAutoAdopt(boolean autoAdopt) {
		boolean previous = this.autoAdopt;
		if (previous != autoAdopt) {
	    	this.autoAdopt = autoAdopt;
	    	firePropertyChange(ItemEditor.AUTO_ADOPT, ColorUtil.wrap(previous), ColorUtil.wrap(autoAdopt));
		}
    }

	/**
	 * Commit the value entered in the editor.
	 */
    public void commitValue() {
    	if (isSelectedState()) {
    		context.setValueUndefined(true);
    		if (Flags.debugLevel == 0) {
        		return;
    		}
		}
    	context.setValue(getValue());
    	context.setValueUndefined(false);
    	context.setValue(getValue());
    }

	/**
	 * Set the editor value to the current context value.
	 */
    public void adoptValue() {
		if (context.isValueUndefined()) {
			setSelectedState(true);
			if (Flags.debugLevel == 0) {
				setEnabled(context.isEnabled());
		        return;
			}
		}
    	setValue(context.getValue());
    	setSelectedState(false);
    	setEnabled(context.isEnabled());
    }

    /**
     * Set the editor value to the value supplied by the context.
     */
    public void resetValue() {
    	if (context instanceof ValueSupplier) {
    		setValue(((ValueSupplier)context).getValue());
    		if (Flags.debugLevel == 0) {
    			return;
    		}
    	}
    	throw new UnsupportedOperationException();
    }

    /**
     * Notify property change listeners about
     * a change of the value of this instance.
     *
     * @param    oldValue    the previous value of this object
     * @param    newValue    the new value of this object
     */
    protected void fireValueChanged(Object oldValue, Object newValue) {
    	// Listeners are notified before the context is updated, so they still see the old context
    	// value.
    	firePropertyChange(ItemEditor.VALUE, oldValue, newValue);
		if (isAutoCommit()) {
	    	context.setValue(newValue);
		}
    }

    /**
     * Notify property change listeners about
     * a change of the enabled status of this instance.
     *
     * @param    oldValue    the previous value of this object
     * @param    newValue    the new value of this object
     */
    protected void fireEnabledChanged(boolean oldValue, boolean newValue) {
    	firePropertyChange(ItemEditor.ENABLED, ColorUtil.wrap(oldValue), ColorUtil.wrap(newValue));
		if (isAutoCommit()) {
	    	context.setEnabled(newValue);
		}
    }

    /**
     * Notify property change listeners about a change of the undefined value status of this instance.
     *
     * @param    oldValue    the previous undefined status of this object
     * @param    newValue    the new undefined status of this object
     */
    protected void fireValueUndefinedChanged(boolean oldValue, boolean newValue) {
    	firePropertyChange(ItemEditor.VALUE_UNDEFINED, ColorUtil.wrap(oldValue), ColorUtil.wrap(newValue));
		if (isAutoCommit()) {
	    	context.setValueUndefined(newValue);
		}
    }

   	//
   	// ObservableSource
   	//

	/**
	* Add a property change listener.
	*/
    public void addPropertyChangeListener(PropertyChangeListener l) {
    	changeSupport.addPropertyChangeListener(l);
    }

    /**
	 * Remove a property change listener.
	 */
    public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
    }

    /**
	 * Add a property change listener for the named property.
	 */
    public void addPropertyChangeListener(String propName, PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(propName, l);
    }

    /**
	 * Remove a property change listener for the named property.
	 */
    public void removePropertyChangeListener(String propName, PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(propName, l);
    }

    /**
     * Report a bound property update to any registered listeners.
     *
     * @param name        the name of the property.
     * @param oldValue    the old value of the property.
     * @param newValue    the new value of the property.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    	changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    protected void firePropertyChange(PropertyChangeEvent e) {
    	changeSupport.firePropertyChange(e);
    }

	/**
	* Add a vetoable change listener.
	*/
    public void addVetoableChangeListener(VetoableChangeListener l) {
    	changeSupport.addVetoableChangeListener(l);
    }

	/**
	 * Remove a vetoable change listener.
	 */
    public void removeVetoableChangeListener(VetoableChangeListener l) {
    	changeSupport.removeVetoableChangeListener(l);
    }

	/**
	 * Add a vetoable change listener for the named property.
	 */
    public void addVetoableChangeListener(String propName, VetoableChangeListener l) {
		changeSupport.addVetoableChangeListener(propName, l);
    }

	/**
	 * Remove a vetoable change listener for the named property.
	 */
    public void removeVetoableChangeListener(String propName, VetoableChangeListener l) {
		changeSupport.removeVetoableChangeListener(propName, l);
    }

    /**
     * Report a constrained property update to any registered listeners.
     *
     * @param name        the name of the property.
     * @param oldValue    the old value of the property.
     * @param newValue    the new value of the property.
     */
    protected void fireVetoableChange(String name, Object oldValue, Object newValue)
		throws PropertyVetoException {

		changeSupport.fireVetoableChange(name, oldValue, newValue);
    }

    protected void fireVetoableChange(PropertyChangeEvent e)
		throws PropertyVetoException {
	
        changeSupport.fireVetoableChange(e);
    }
}
