/*
 * Judges drag-over and drop events by the controller's data flavor, and hands dropped
 * transferables to one controller to build the payload.
 */
package app.overlay;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

final class DropTransferAdapter extends DropTargetBase {

    private final DragController controller;

    private DropTransferAdapter(DragController dc) {
        controller = dc;
    }

    /**
     * Always returns false, whatever the event holds.
     */
    public boolean refuseDragEnter(DropTargetDragEvent event) {
        return false;
    }

    public boolean acceptDragOver(DropTargetDragEvent event) {
        return DragController.isDragAcceptable(
                event, DragController.getDataFlavor());
    }

    public boolean acceptDrop(DropTargetDropEvent event) {
        return DragController.isDropAcceptable(
                event, DragController.getDataFlavor());
    }

    /**
     * Unlike the static flavor checks above, this step uses the controller instance the adapter
     * was built with.
     */
    protected Object createPayload(Transferable tr) {
      return controller.readTransferable(tr);
    }
}
