/*
 * Turns dialog button commands into calls on the application instance for one editor: OK
 * validates, applies, marks the dialog accepted and closes; Apply validates and applies but leaves
 * it open; Reset and Cancel skip validation.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
	private final ComponentHost editor;
	private final ApplicationInstance appContext;

	DialogActionListener(app.table.editor.ApplicationInstance appContext, ComponentHost editor) {
		this.appContext = appContext;
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent ae) {
		final int debugLevel = Flags.debugLevel;
		// Cleared first so any command other than a successful OK leaves the dialog unaccepted.
		appContext.accepted = false;
		String cmd = ae.getActionCommand();
		if ("OK_ACTION".equals(cmd)) {
			// A failed validation leaves the dialog open with nothing applied.
			if (!appContext.validate()) {
				return;
			}
			appContext.apply(editor);

			appContext.accepted = true;
			appContext.close();
			if (debugLevel == 0) {
				return;
			}
		}
		if ("CANCEL_ACTION".equals(cmd)) {
			appContext.close();
			if (debugLevel == 0) {
				return;
			}
		}
		if ("RESET_ACTION".equals(cmd)) {
			appContext.reset(editor);
			if (debugLevel == 0) {
				return;
			}
		}
		if ("APPLY_ACTION".equals(cmd)) {
			if (appContext.validate()) {
				appContext.apply(editor);
			}
		}
	}
}
