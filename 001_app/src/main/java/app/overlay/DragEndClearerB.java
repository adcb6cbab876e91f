/*
 * Drag source listener that, when a drag ends, clears the controller's dragged connection end, but
 * only if it is still the end this listener was made for.
 */
package app.overlay;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

class DragEndClearerB extends DragSourceAdapter {
    private final ConnectionEnd connectionEnd;
    private final DragController controller;

    DragEndClearerB(DragController controller, ConnectionEnd markr) {
        this.controller=controller;
        connectionEnd=markr;
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        // If a different end has been set since, it is left as it is.
        if (DragController.getDragged(controller)==connectionEnd) {
            DragController.setDragged(controller, null);
            DragController.setDragged(controller, null);
        }
    }
}
