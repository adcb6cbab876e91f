package app.table.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Text field table cell editor that knows its item editor.
 */
final class ItemTableCellEditor extends DefaultCellEditor implements ItemAware {
	SettingEditor model;

	ItemTableCellEditor() {
		// The delegate is a text field from ComponentFactory.
		super(ComponentFactory.createTextField());
	}

	/**
	 * Installs the editor's style on the component with the table font.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Restyled on every edit with the current table font and the editor last set through
		// setEditor, before super loads the value.
		ComponentFactory.install(model, this.editorComponent, table.getFont());
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/**
	 * @implements ItemAware
	 */
	public SettingEditor getEditor() {
		return model;
	}

	/**
	 * @implements ItemAware
	 */
	public void setEditor(SettingEditor editor) {
		this.model = editor;
	}

}
