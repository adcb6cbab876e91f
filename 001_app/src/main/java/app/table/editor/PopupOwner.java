package app.table.editor;

import javax.swing.JPopupMenu;

/**
 * Owner of menu items, especially with current-selection.
 */
interface PopupOwner {
	/**
	 * Execution when menu selected.
	 */
	void showPopup(JPopupMenu popup, Object owner);
	/**
	 * Reset accessory after unselected.
	 */
	void cancelSelection();
}
