package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the popup, left-aligned if the action command asks for it.
 */
class PopupAlignListener implements ActionListener {
	private final ColorTextFieldEditor editor;

	PopupAlignListener(ColorTextFieldEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent event) {
		// Any other command, null included, opens the popup with alignLeft false.
		editor.showPopup("JTextFieldColorEditor.leftAlignedPopup".equals(event.getActionCommand()));
	}

}
