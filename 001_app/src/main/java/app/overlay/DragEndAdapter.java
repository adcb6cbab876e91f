/*
 * Clears the controller's dragged item when a drag from this source finishes.
 */
package app.overlay;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

class DragEndAdapter extends DragSourceAdapter {
    private final DragController controller;

    DragEndAdapter(DragController controller) {
        this.controller = controller;
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        // Runs for successful and failed drops alike.
        DragController.setDragged(controller, null);
    }
}
