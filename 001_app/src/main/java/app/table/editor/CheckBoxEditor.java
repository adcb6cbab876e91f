/*
 * Edits a boolean option with one check box, converting between the box state and the option value
 * through ColorUtil.toBoolean and fromBoolean. The constructor reads the option's undefined flag
 * and enabled flag, and reads its value only when it is defined. After that, setValue, setEnabled
 * and setSelectedState fire their change events only when the state really changes. User clicks
 * reach the editor through the ToggleActionHandler attached to the box.
 */
package app.table.editor;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 *An editor for option setting items of boolean type.
 * The editor uses a JCheckBox as value editor.
 *
 */
class CheckBoxEditor extends ItemEditor {

	private JCheckBox checkBox;

	/**
	 * True while the option value is undefined; the box background is then the default color
	 * instead of the CheckBox.background style color.
	 */
	private boolean checked;

	public CheckBoxEditor( final Flags option) {
		super( option);
		checkBox = new JCheckBox();
		checkBox.addActionListener(new ToggleActionHandler(this));

		// Starts false so that an undefined option makes setSelectedState(true) see a change,
		// recolor the box and fire the event.
		checked = false;
		setSelectedState( option.isValueUndefined());
		setEnabled( option.isEnabled());
        if (!isSelectedState()) {
        	checkBox.setSelected( ColorUtil.toBoolean(option.getValue()));
        }
	}

	public Object getValue() {
		return ColorUtil.fromBoolean(checkBox.isSelected());
	}

	public void setValue(Object value) {
	    final boolean current = checkBox.isSelected();
	    final boolean proposed = ColorUtil.toBoolean(value);
	    if (current != proposed) {
	        checkBox.setSelected(proposed);
	        fireValueChanged( ColorUtil.fromBoolean(current), ColorUtil.fromBoolean(proposed));
	    }
	}

	public boolean isEnabled() {
		return checkBox.isEnabled();
	}
	public void setEnabled(boolean b) {
		final boolean state = isEnabled();
		if (state != b) {
			checkBox.setEnabled(b);
			fireEnabledChanged( state, b);
		}
	}

	public boolean isSelectedState() {
		return checked;
	}

	public void setSelectedState(boolean proposed) {
	    if (checked != proposed) {
	        final boolean current = checked;
	        checked = proposed;
			final Color c = proposed
					? ColorDefaults.getDefaultColor()
					: ColorDefaults.getStyleColor("CheckBox.background");
			checkBox.setBackground( c);
	    	fireValueUndefinedChanged( current, proposed);
	    }
	}
	public JComponent getComponent() {
		return checkBox;
	}


	static JCheckBox getCheckBox(CheckBoxEditor editor) {
		return editor.checkBox;
	}
}
