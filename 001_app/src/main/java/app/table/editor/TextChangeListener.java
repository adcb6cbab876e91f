/*
 * Clears the editor's undefined state whenever an insert, removal or attribute change leaves the
 * text field non-empty. Empty text and a missing text component, counted as length -1, leave the
 * state as it is.
 */
package app.table.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextChangeListener implements DocumentListener {
    private final TextItemEditor editor;
    public TextChangeListener(TextItemEditor editor) {
        this.editor = editor;
    }

    public void changedUpdate(final DocumentEvent event) {
        onTextChanged();
    }

    public void insertUpdate(final DocumentEvent event) {
        onTextChanged();
    }

    public void removeUpdate(final DocumentEvent event) {
        onTextChanged();
    }

    private void onTextChanged() {
        final int size = textLength();
        if (size > 0) {
            editor.setSelectedState(false);
        }
    }
    private int textLength() {
        return editor.textComponent != null ? editor.textComponent.getText().length() : -1;
    }
}
