/*
 * An AbstractItemEditor built on a five-column JTextField, whose action events go to the
 * EditorActionListener returned by the overridable createActionListener.
 */
package app.table.editor;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JTextField;

/**
 * An item editor which uses a text field control.
 */
class SimpleTextFieldEditor extends AbstractItemEditor {

	final ValueTracker valueTracker;

	SimpleTextFieldEditor(Flags item, Map index) {
		super(item, index, new JTextField(5));
		((JTextField) textComponent).addActionListener(createActionListener());
		valueTracker = new ValueTracker();
	}

	protected ActionListener createActionListener() {
		return new EditorActionListener(this);
	}
}
