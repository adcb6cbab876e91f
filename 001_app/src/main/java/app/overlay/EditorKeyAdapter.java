/*
 * Key listener that ends editing in the pane. Escape calls commit(false), and Enter calls
 * commit(true) depending on single-line mode and the modifier keys.
 */
package app.overlay;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

class EditorKeyAdapter extends KeyAdapter {

    EditorKeyAdapter(EditorPane pane, boolean singleLine, JTextArea field) {
        this.pane = pane;
        singleLineMode = singleLine;
        editor = field;
    }

    public void keyPressed(KeyEvent keyEvent) {
        boolean flag = ConnectionEnd.flag;
        // With ConnectionEnd.flag false: in single-line mode, Ctrl or Shift with Enter inserts a
        // newline at the caret without committing, and plain Enter commits. In multi-line mode
        // only Ctrl or Shift with Enter commits.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            if (singleLineMode) {
				if (keyEvent.isControlDown() || keyEvent.isShiftDown()) {
                    editor.insert("\n", editor.getCaretPosition());
					if (!flag) {
						return;
					}
	            }
				pane.commit(true);
				if (!flag) {
					return;
				}
			}
            if (keyEvent.isControlDown() || keyEvent.isShiftDown()) {
                pane.commit(true);
                if (!flag) {
                    return;
                }
            }
        }
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			pane.commit(false);
		}
    }

    private final EditorPane pane;

    private final boolean singleLineMode;

    private final JTextArea editor;
}
