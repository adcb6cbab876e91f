/*
 * When a drag ends, clears the controller's current connector, but only if it is still the
 * connector this handler was made for.
 */
package app.overlay;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

class DragEndHandler extends DragSourceAdapter {

    private final ConnectorBase connector;
    private final DragController controller;

    DragEndHandler(final DragController controller, final ConnectorBase connector) {
        this.controller = controller;
        this.connector = connector;
    }

    public void dragDropEnd(final DragSourceDropEvent e) {
        // The identity check stops an older drag's end event from clearing a different connector.
        if (DragController.getCurrent(controller) == connector) {
            DragController.setCurrent(controller, null);
            DragController.setCurrent(controller, null);
        }
    }
}
