package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Listener which sets the editable property of a SCE based on the value of a supplied
 * field of the parent ItemCollection.
 */
final class BoundPropertyListener implements PropertyChangeListener {
	private final WeakReference targetRef;
	private final WeakReference sourceRef;
	private final app.table.editor.RowFilter converter;
	private final boolean inverted;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param source the itemCollection which serves as parent
	 *
	 * @param target the SCE which should be bound to the host
	 *
	 * @param converter the converter which computes the values
	 *
	 * @param inverted true if editability should be handled in "reverse" logic.
	 */
	public BoundPropertyListener(ComponentHost source,
	                             SettingEditor target, app.table.editor.RowFilter converter,
	                             boolean inverted) {
		// both ends are held weakly so that they can be garbage collected.
		this.sourceRef = new WeakReference(source);
		this.targetRef = new WeakReference(target);
		this.converter = converter;
		this.inverted = inverted;
	}

	/**
	 * Called when the observed value changes.
	 *
	 * @param evt the event.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		SettingEditor ce = (SettingEditor) targetRef.get();
		if (ce == null) {
			// target has been garbage collected, remove listener.
			Object source = evt.getSource();
			// Only an ObservableSource can be detached from; any other source just ends here.
			if (source instanceof ObservableSource) {
				((ObservableSource) source).removeListener("value", this);
			} else {
				return;
			}
			if (Flags.debugLevel == 0) {
				return;
			}
			return;
		}
		// The source may also have been collected; then nothing is updated.
		ComponentHost ic = (ComponentHost) sourceRef.get();
		if (ic != null) {
			update(ic, ce);
		}

	}

	public void update(ComponentHost ic, SettingEditor ce) {
		boolean matches = converter.matches(ic);
		// inverted flips the filter result, so a match makes the editor non-editable. The value is
		// set even if unchanged.
		ce.setEnabled(inverted ? !matches : matches);
	}
}
