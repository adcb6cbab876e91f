/*
 * Commits the editor's text when key code 10 (KeyEvent.VK_ENTER) is pressed with no modifier held,
 * and ignores every other key.
 */
package app.table.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyAdapter extends KeyAdapter {
    private final TextFieldEditor editor;

    EnterKeyAdapter(TextFieldEditor editor) {
        this.editor = editor;
    }

    public void keyPressed(KeyEvent event) {
        if (10 == event.getKeyCode() && 0 == event.getModifiers()) {
            editor.commitText();
        }

    }
}
