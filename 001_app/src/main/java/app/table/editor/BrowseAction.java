package app.table.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action which invokes the browse() method of the owning ImageOptionMenu.
 */
class BrowseAction extends AbstractAction {
	private final app.table.editor.ImageOptionMenu imageOptionMenu;

	BrowseAction(ImageOptionMenu imageOptionMenu, String s) {
		super(s);
		this.imageOptionMenu = imageOptionMenu;
	}

	public void actionPerformed(ActionEvent e) {
		// The popup is looked up when the action runs, not at construction.
		imageOptionMenu.browse(ImageOptionMenu.popupOf(imageOptionMenu));
	}
}
