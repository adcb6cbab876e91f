/*
 * On any property change, detaches the editor's listener from an old editable value and cancels an
 * edit that is still in progress.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class EditCancelListener implements PropertyChangeListener {

    private final EditorComponent editor;

    EditCancelListener(EditorComponent em) {
        editor = em;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        if (EditorComponent.getListener(editor) != null && evt.getOldValue() instanceof EditableValue) {
            EditableValue cvn = (EditableValue) evt.getOldValue();
            cvn.removeListener(EditorComponent.getListener(editor));
            // Cleared so that a later change does not try to remove the same listener again.
            EditorComponent.setListener(editor, null);
        }
        if (editor.isEditing()) {
          editor.cancelEditing();
        }
    }
}
