/*
 * Forwards focus loss of a text editor to TextItemEditor, except while the attached popup menu is
 * showing. popupVisible follows the popup's show, hide and cancel events, and propertyChange moves
 * this listener from a replaced popup to its successor so the flag keeps tracking the current one.
 */
package app.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ComboPopupFocusListener extends MouseAdapter implements FocusListener, PopupMenuListener, PropertyChangeListener {
    /**
     * Set while the popup is on screen; starts false.
     */
    private boolean popupVisible;
    private final TextItemEditor editor;

    ComboPopupFocusListener(TextItemEditor editor) {
        this.editor = editor;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        // focus moving into an open popup does not count as leaving the editor
        if (popupVisible) {
            return;
        }
        TextItemEditor.dispatchFocusLost(editor, e);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        popupVisible = true;
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        popupVisible = false;
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        popupVisible = false;
    }

    /**
     * Either value may be null or not a popup, in which case that side is skipped.
     */
    public void propertyChange(PropertyChangeEvent e) {
        Object oldValue = e.getOldValue();
        if (oldValue instanceof JPopupMenu) {
            ((JPopupMenu) oldValue).removePopupMenuListener(this);
        }
        Object newValue = e.getNewValue();
        if (newValue instanceof JPopupMenu) {
            ((JPopupMenu) newValue).addPopupMenuListener(this);
        }
    }
}
