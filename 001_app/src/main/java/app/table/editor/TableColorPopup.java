package app.table.editor;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Colour text field editor adapted for use inside a table cell.
 */
class TableColorPopup extends ColorTextFieldEditor {
	private final TableColorEditor tableEditor;

	TableColorPopup(TableColorEditor tableEditor, ColorTests option, Translator delegateFactory, Map context, ColorField component) {
		super(option, delegateFactory, context, component);
		this.tableEditor = tableEditor;
	}

	/**
	 * Stops cell editing after a colour is chosen in the popup.
	 */
	public void showPopup(JPopupMenu menu, Object owner) {
		super.showPopup(menu, owner);
		// Suppression must be cleared first, or stopCellEditing returns false and editing stays
		// open.
		tableEditor.setSuppressStop(false);
		tableEditor.stopCellEditing();
		tableEditor.requestTableFocus();
	}

	/**
	 * @implements PopupOwner
	 */
	public void cancelSelection() {
		tableEditor.cancelCellEditing();
		tableEditor.requestTableFocus();
	}

	void applyOptions(Flags context, Map parameters) {
		super.applyOptions(context, parameters);
		// This replaces the view that super.configure set, so it must follow the super call.
		this.view = new EditorPanel(textComponent);
	}

	void openColorDialog() {
		chooseColor((JTable) tableEditor.getTableRef().get());
	}

	/**
	 * Opens the colour dialog for the table and stops editing afterwards.
	 */
	void chooseColor(JComponent table) {
		// The property is set before the dialog opens, so the dialog can reach the table and
		// context.
		attachClientProperty(table);
		Color c = ColorChooserDialog.showDialog(table, "", (Color) getValue(), context); //$NON-NLS-1$
		if (c != null) {
			setValue(c);
		}
		// Editing stops even when the dialog returns null; the current colour is then kept.
		tableEditor.stopCellEditing();
		tableEditor.requestTableFocus();
	}

	void showPopup(boolean alignLeft) {
		showPopupMenu((JTable) tableEditor.getTableRef().get(), alignLeft);
	}

	/**
	 * Keep editing and open popup menu.
	 */
	void showPopupMenu(JComponent table, boolean alignLeft) {
		attachClientProperty(table);

		// Ignore stop-editing requests while the popup is open.
		tableEditor.setSuppressStop(true);
		ColorPopupMenu menu = createPopup(table);
		JPopupMenu popupMenu = menu.getPopupMenu();
		Rectangle r = ((JTable) table).getCellRect(tableEditor.getRow(), tableEditor.getColumn(), true);
		// The popup goes below the cell, and when not left-aligned its right edge meets the
		// cell's: a 120-wide cell and an 80-wide popup give x = 40.
		int x = alignLeft ? 0 : r.width - popupMenu.getPreferredSize().width;
		popupMenu.show(table, r.x + x, r.y + r.height);
	}

	private void attachClientProperty(JComponent table) {
		table.putClientProperty(ColorChooserDialog.CLIENT_PROPERTY_KEY, new TableCellListener(context, table));
	}
}
