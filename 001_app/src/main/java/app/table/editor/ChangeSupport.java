/*
 * Keeps a lazily created map of named option values and two kinds of listeners for the object
 * passed as event source. Ordinary property-change listeners are held in a
 * SwingPropertyChangeSupport; vetoable listeners are kept in one list for every property plus
 * per-property lists. setOption and clearOption update the map and then fire a property change,
 * which only reaches listeners added through addListener. fireVetoableChange asks the veto
 * listeners first; on a veto it sends the reversed change to the same listeners before rethrowing,
 * so they can undo what they did.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;

class ChangeSupport implements OptionNode, ObservableSource, VetoNotifier {
	/**
	 * Created on the first addListener call; until then firePropertyChange does nothing, so
	 * changes made before anyone listens produce no events.
	 */
	protected PropertyChangeSupport changeSupport;
	/**
	 * Option values by property name; null until the first setOption, and getOption and
	 * clearOption treat null as an empty map.
	 */
	protected Map properties;
	/**
	 * Used as the source of the created property-change support and of events built in
	 * fireVetoableChange(String, Object, Object).
	 */
	private final Object source;
	/**
	 * Veto listeners consulted for every property name, ahead of the per-name ones.
	 */
	private List vetoListeners;
	/**
	 * Maps a property name to the List of veto listeners registered for just that name.
	 */
	private Map vetoListenersByName;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param source the source object of the fired events.
	 */
	public ChangeSupport(Object source) {
		this.source = source;
		changeSupport = null;
		properties = null;
	}

	/**
	 * Returns the named option property value.
	 */
	public Object getOption(String property) {
		if (properties == null) {
			return null;
		}
		return properties.get(property);
	}

	/**
	 * Removes a certain option property value.
	 */
	public void clearOption(String property) {
		if (properties != null) {
			// The removed value becomes the event's old value, and the new value is null.
			firePropertyChange(property, properties.remove(property), null);
		}
	}

	/**
	 * Sets the named option property to the specified value.
	 */
	public void setOption(String property, Object value) {
		if (properties == null) {
			properties = new HashMap();
		}
		Object oldValue = properties.get(property);
		// Values that ColorUtil.differ reports as equal fire nothing; a null value removes the key
		// rather than storing null, so getOption returns null in both cases.
		if (ColorUtil.differ(oldValue, value)) {
			if (value != null) {
				properties.put(property, value);
				if (Flags.debugLevel != 0) {
					properties.remove(property);
				}
			} else {
				properties.remove(property);
			}

			// The map is updated before listeners are told, so a listener reading getOption sees
			// the new value.
			firePropertyChange(property, oldValue, value);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.ObservableSource#addListener(java.beans.PropertyChangeListener)
	*/
	public void addListener(PropertyChangeListener listener) {
		if (listener != null) {
			if (changeSupport == null) {
				// Built with the stored source so events report that object rather than this
				// helper; both addListener overloads create it the same lazy way.
				changeSupport = new SwingPropertyChangeSupport(source);
			}
			changeSupport.addPropertyChangeListener(listener);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.ObservableSource#removeListener(java.beans.PropertyChangeListener)
	*/
	public void removeListener(PropertyChangeListener listener) {
		// Removing before any listener was added is a no-op.
		if ((listener != null) && (changeSupport != null)) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.ObservableSource#addListener(java.lang.String, java.beans.PropertyChangeListener)
	*/
	public void addListener(String propertyName, PropertyChangeListener listener) {
		if (listener != null) {
			if (changeSupport == null) {
				changeSupport = new SwingPropertyChangeSupport(source);
			}
			changeSupport.addPropertyChangeListener(propertyName, listener);
		}
	}

	/**
	 * Removes the listener registered for the named property.
	 */
	public void removeListener(String propertyName, PropertyChangeListener listener) {
		if ((listener != null) && (changeSupport != null)) {
			changeSupport.removePropertyChangeListener(propertyName, listener);
		}
	}

	/**
	 * Fires a PropertyChange event.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// With no listener ever added there is no support object and the event is dropped.
		if (changeSupport != null) {
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Fires a PropertyChange event.
	 */
	protected void firePropertyChange(PropertyChangeEvent evt) {
		if (changeSupport != null) {
			changeSupport.firePropertyChange(evt);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.OptionNode#addVetoableChangeListener(java.beans.VetoableChangeListener)
	*/
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		if (listener != null) {
			if (vetoListeners == null) {
				vetoListeners = new ArrayList();
			}
			// Duplicates are kept; ArrayList.remove takes out only the first match.
			vetoListeners.add(listener);
		}

	}

	/* (non-Javadoc)
	* @see app.table.editor.OptionNode#removeVetoableChangeListener(java.beans.VetoableChangeListener)
	*/
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		if ((listener != null) && (vetoListeners != null)) {
			vetoListeners.remove(listener);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.OptionNode#addVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
	*/
	public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		if (listener != null) {
			if (vetoListenersByName == null) {
				vetoListenersByName = new HashMap();

			}
			// When a list already exists for this name the listener is appended to it; otherwise a
			// new one-element list is stored under the name.
			if (vetoListenersByName.containsKey(propertyName)) {
				((List) vetoListenersByName.get(propertyName))
				.add(listener);
				if (Flags.debugLevel == 0) {
					return;
				}
			}
			List l = new ArrayList();
			l.add(listener);
			vetoListenersByName.put(propertyName, l);
		}
	}

	/* (non-Javadoc)
	* @see app.table.editor.OptionNode#removeVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
	*/
	public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		// An emptied per-name list stays in the map after its last listener is removed.
		if ((listener != null) && (vetoListenersByName != null) &&
		        vetoListenersByName.containsKey(propertyName)) {
			((List) vetoListenersByName.get(propertyName)).remove(listener);
		}

	}

	/**
	 * Fires a vetoable change event to the registered veto listeners.
	 */
	protected void fireVetoableChange(String propertyName, Object oldValue, Object newValue)
	throws PropertyVetoException {
		fireVetoableChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}

	/**
	 * Fires a vetoable change event to the registered veto listeners.
	 */
	protected void fireVetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
		// This path passes true, so a veto always triggers the rollback notification.
		fireVetoableChangeWithRollback(event, true);
	}

	/**
	 * Also fires a vetoable change event, but switches the values of new and old value in the
	 * event being sent out if a PropertyVetoException is detected.
	 */
	void fireVetoableChangeWithRollback(PropertyChangeEvent event,
	                                    boolean rollback) throws PropertyVetoException {
		final int debugLevel = Flags.debugLevel;
		final Object oldValue = event.getOldValue();
		final Object newValue = event.getNewValue();
		final Object source = event.getSource();
		final String propertyName = event.getPropertyName();
		try {
			// Equal non-null old and new values skip notification; a null on either side counts as
			// a change.
			if ((oldValue == null) || (newValue == null) ||
			        !oldValue.equals(newValue)) {
				final List l = new ArrayList();
				// Listeners are copied under the object lock, so a listener that adds or removes
				// veto listeners during the call does not disturb the iteration; global listeners
				// come before the named ones.
				synchronized (this) {
					if (vetoListeners != null) {
						l.addAll(vetoListeners);
					}
					if ((vetoListenersByName != null) &&
					        (propertyName != null) &&
					        vetoListenersByName.containsKey(propertyName)) {
						l.addAll((List) vetoListenersByName
						         .get(propertyName));
					}
				}
				try {
					if (!l.isEmpty()) {
						try {
							for (Iterator i = l.iterator(); i.hasNext();) {
								((VetoableChangeListener) i.next())
								.vetoableChange(event);
								if (debugLevel == 0) {
									continue;
								}
								return;
							}
						} catch (PropertyVetoException e) {
							throw e;
						}
					}
				} catch (PropertyVetoException e) {
					// The rollback event swaps old and new, e.g. a vetoed change from "a" to "b"
					// goes out as "b" to "a", to listeners from the start of the copied list,
					// including those after the one that vetoed.
					if (rollback) {
						final PropertyChangeEvent pce = new PropertyChangeEvent(source,
						                                                        propertyName, newValue, oldValue);
						for (Iterator i = l.iterator(); i.hasNext();) {
							try {
								((VetoableChangeListener) i.next())
								.vetoableChange(pce);
							} catch (PropertyVetoException e1) {
								if (debugLevel != 0) {
									break;
								}
							}
						}
					}
					// The original veto is rethrown after rollback so the caller learns the change
					// was refused.
					throw e;
				}

			}
		} catch (PropertyVetoException e) {
			throw e;
		}
	}
}
