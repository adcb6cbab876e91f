/*
 * Commits the editor's text when Enter is pressed with no modifier held; Enter with Shift, Ctrl or
 * Alt does nothing here.
 */
package app.table.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	private final TextItemEditor editor;

	EnterKeyListener(TextItemEditor editor) {
		this.editor = editor;
	}

	public void keyPressed(KeyEvent event) {
		if (KeyEvent.VK_ENTER == event.getKeyCode() && 0 == event.getModifiers()) {
			editor.commitText();
		}
	}

}
