/*
 * Focus listener that passes focus on to the edit button whenever the component it is attached to
 * gains focus; losing focus does nothing.
 */
package app.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;

class FocusOpener implements FocusListener {
    private final JButton editButton;
    private final ItemCellEditor owner;

    FocusOpener(ItemCellEditor owner, JButton editButton) {
        this.owner = owner;
        this.editButton = editButton;
    }

    public void focusGained(FocusEvent event) {
        // The check skips the request when the button already has focus.
        if (!editButton.hasFocus()) {
            editButton.requestFocus();
        }
    }

    public void focusLost(FocusEvent event) {
    }
}
