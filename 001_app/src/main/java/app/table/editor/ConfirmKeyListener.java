/*
 * Commits the editor's text when Enter is pressed with Control as the only modifier.
 */
package app.table.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ConfirmKeyListener extends KeyAdapter {
    private final TextItemEditor editor;

    ConfirmKeyListener(TextItemEditor editor) {
        this.editor = editor;
    }

    public void keyPressed(KeyEvent e) {
        // Ctrl+Enter commits the text
        if (10 == e.getKeyCode() && 2 == e.getModifiers()) {
            this.editor.commitText();
        }

    }
}
