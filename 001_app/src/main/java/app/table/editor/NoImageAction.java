/*
 * Menu action that clears the image choice of its ImageOptionMenu: it calls
 * ImageOptionMenu.setDefaultImage with false, then reports the stored empty value as the selection
 * through fireSelected.
 */
package app.table.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoImageAction extends AbstractAction {
	/**
	 * Passed unchanged to fireSelected as the selection that means no image.
	 */
	private final Object emptyIconValue;
	private final app.table.editor.ImageOptionMenu imageOptionMenu;

	NoImageAction(app.table.editor.ImageOptionMenu imageOptionMenu, String s, Object emptyIconValue) {
		super(s);
		this.imageOptionMenu = imageOptionMenu;
		this.emptyIconValue = emptyIconValue;
	}

	public void actionPerformed(ActionEvent e) {
		app.table.editor.ImageOptionMenu.setDefaultImage(
		        imageOptionMenu, false);
		imageOptionMenu.fireSelected(emptyIconValue);
	}
}
