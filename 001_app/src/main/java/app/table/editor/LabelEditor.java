package app.table.editor;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Simple label variant for showing and updating type-specific values.
 */
final class LabelEditor extends ItemEditor {

	//
	// Implementation.
	//

	/**
	 * Cached label used to display the item value.
	 */
	private JLabel label = null;

	/**
	 * Cached item value.
	 */
	private Object value = null;

	/**
	 * Creates a label-based item editor.
	 */
	public LabelEditor(Flags context) {

		// The label is not created here. If the value is undefined, value stays null and the label
		// is made on first access.
		super(context);

		// Verify undefined value.
		if (context.isValueUndefined() == false) {

			setValue(context.getValue());
		}
	}

	//
	// Access methods.
	//

	/**
	 * Return the current item value.
	 */
	@Override
    public Object getValue() {

		return this.value;
	}

	/**
	 * Set the current item value.
	 */
	@Override
    public void setValue(Object value) {
		// Cache value for commit operations.
		this.value = value;

		// Adjust display.
		ensureLabel();
		// A null value shows as empty text; any other value shows its toString().
		label.setText((value != null) ? value.toString() : "");
	}

	/**
	 * Get the enabled state of the label.
	 */
	@Override
    public boolean isEnabled() {

		ensureLabel();

		return label.isEnabled();
	}

	/**
	 * Set the enabled state of the label.
	 */
	@Override
    public void setEnabled(boolean isEnabled) {

		ensureLabel();

		label.setEnabled(isEnabled);
	}

	/**
	 * A label is never empty.
	 */
	@Override
    public boolean isSelectedState() {

		// Always false, and setSelectedState ignores requests, so this editor never reports an undefined
		// value.
		return false;
	}

	/**
	 * Ignored by labels.
	 */
	@Override
    public void setSelectedState(boolean isEmpty) {

		// Not supported.
	}

	/**
	 * Return the Component to use as an editor.
	 */
	@Override
	public JComponent getComponent() {

		ensureLabel();

		return label;
	}

	//
	// Private implementation.
	//

	/**
	 * Ensure that the label component is valid.
	 */
	private void ensureLabel() {

		if (label == null) {

			// Created lazily so every accessor works in any order. The client property lets code
			// that holds only the label find this editor.
			label = new JLabel();

			// Associate label with itself as associated editor.
			label.putClientProperty("DefaultEditorFactory.editor", this);
		}
	}

}
