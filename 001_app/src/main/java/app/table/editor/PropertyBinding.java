package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Skeleton implementation forwarding property change events of an editor's
 * context to a weakly referenced {@link ArrayItem}.
 * <p>
 * The listener registers itself with the context of the editor passed to the
 * {@link #PropertyBinding(String, ArrayItem) constructor}.
 *
 * @see PropertyChangeListener
 * @see PropertyChangeEvent
 */
abstract class PropertyBinding
		implements PropertyChangeListener {

	//
	// Internal implementation state.
	//

	/**
	 * Weak reference to the editor to refresh.
	 */
	private final WeakReference owner;

	/**
	 * Property key identifying the type of modification raising this
	 * listener.
	 */
	private final String propertyName;

	//
	// Implementation Interface.
	//

	/**
	 * Creates a new observer for the given editor.
	 *
	 * @param modificationKey property identifier selecting the kind of
	 *     modification to retrieve.
	 * @param editor the editor to refresh.
	 */
	PropertyBinding(
			String modificationKey,
			ArrayItem editor
	) {
		this.propertyName = modificationKey;
		// The weak reference keeps the context's listener list from holding the editor alive.
		this.owner = new WeakReference( editor );
		// Registration happens here, so callers can create a binding without storing it.
		editor.context.addListener( modificationKey, this);
	}

	/**
	 * Transmit property modifications onto the observed editor. If the editor
	 * has been collected, this listener unregisters from the event source.
	 *
	 * @see #handleChange(ArrayItem, PropertyChangeEvent)
	 */
	public void propertyChange( PropertyChangeEvent evt ){
		int dbg = Flags.debugLevel;
		// Null once the editor has been collected. The binding then removes itself from an
		// ObservableSource. Any other source keeps it registered, and each later event just
		// returns.
		ArrayItem ci = (ArrayItem) owner.get();

        // Unregister from event source when the editor was cleaned up.
		if (ci == null) {
			Object source = evt.getSource();

			// Verify whether the source supports unregistering.
			if (!(source instanceof ObservableSource)) {
				return;
			}

			((ObservableSource) source).removeListener( propertyName, this);
			if( dbg == 0 ){
				return;
			}
		}

		// Resolve property setting.
		handleChange( ci, evt);

	}	// END propertyChange();

	/**
	 * Method called to handle a modification.
	 *
	 * @see PropertyBinding#propertyChange(PropertyChangeEvent)
	 */
	abstract void handleChange(
			ArrayItem modified,
			PropertyChangeEvent evt
	);

}	// END class PropertyBinding
