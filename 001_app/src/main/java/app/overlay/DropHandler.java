/*
 * Callbacks for a drag-and-drop target: a boolean check for a drop event and two for drag events,
 * plus two methods that extract data from a drag or a drop event.
 */
package app.overlay;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public interface DropHandler {
   boolean acceptDrop(DropTargetDropEvent event);

   boolean acceptDrag(DropTargetDragEvent event);

   boolean acceptDragOver(DropTargetDragEvent event);

   Object dragData(DropTargetDragEvent event);

   Object dropData(DropTargetDropEvent event);
}
