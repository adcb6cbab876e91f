package app.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

/**
 * Selects all text when focus arrives by keyboard, but not after a mouse press.
 */
final class SelectAllFocusListener extends ComboPopupFocusListener {
    private boolean pressed;
    private final TextItemEditor editor;

    SelectAllFocusListener(TextItemEditor editor) {
        super(editor);
        this.editor = editor;
        pressed = false;
    }

    public void focusGained(FocusEvent e) {
        // text is only selected when focus did not come from a mouse press
        if (!pressed) {
            this.editor.textComponent.selectAll();
        }
        // Reset on every focus gain, so one press affects only the next focus gain.
        pressed = false;
    }

    /**
     * Lets a click place the caret instead of selecting everything.
     */
    public void mousePressed(MouseEvent e) {
        pressed = true;
    }
}
