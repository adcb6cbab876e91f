/*
 * Popup menu listener that, when its menu is about to hide, detaches itself from the menu. It then
 * takes the owner's record listener off the owner's canvas as a mouse-motion listener, a mouse
 * listener, or both, according to the two flags.
 */
package app.overlay;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupRecorder implements PopupMenuListener {
    private final JPopupMenu popup;
    private final boolean recordMotion;
    private final boolean recordMouse;
    private final Coordinate owner;

    PopupRecorder(Coordinate owner, JPopupMenu menu, boolean recordMotion, boolean recordMouse) {
        this.owner = owner;
        this.popup = menu;
        this.recordMotion = recordMotion;
        this.recordMouse = recordMouse;
    }

    public void popupMenuCanceled(PopupMenuEvent event) {
    }

    /**
     * Removing itself first keeps this cleanup from running again; a listener kind whose flag is
     * false stays attached.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        this.popup.removePopupMenuListener(this);
        if (this.recordMotion) {
            Coordinate.getCanvas(this.owner).removeMouseMotionListener(Coordinate.getRecordListener(this.owner));
        }
        if (this.recordMouse) {
            Coordinate.getCanvas(this.owner).removeMouseListener(Coordinate.getRecordListener(this.owner));
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }
}
