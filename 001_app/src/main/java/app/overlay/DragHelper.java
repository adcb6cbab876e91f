/*
 * Clears the controller's dragged item when a drag ends, whether or not the drop succeeded.
 */
package app.overlay;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

class DragHelper
extends DragSourceAdapter
{
	private final DragController editor;
	
	DragHelper(DragController editor) {
		this.editor = editor;
	}
	
	public void dragDropEnd(DragSourceDropEvent event) {
		DragController.setDragged(editor, null);
	}

}
