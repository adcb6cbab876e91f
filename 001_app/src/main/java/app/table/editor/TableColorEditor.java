/*
 * Table cell editor that wraps a TableColorPopup text-field editor. The table hands in a value,
 * the delegate shows it, and getCellEditorValue reads it back from the delegate. It keeps a weak
 * reference to the table and the edited row and column, so the popup can place itself under the
 * cell and give focus back. While suppressStop is set, stopCellEditing refuses to end the edit;
 * choosing a colour in the popup or cancelling clears the flag.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for colour options.
 */
class TableColorEditor extends AbstractCellEditor implements TableCellEditor {
	private final TextItemEditor delegate;
	/**
	 * Weak, so the editor does not keep a table alive. It starts empty, so requestTableFocus does
	 * nothing before the first edit.
	 */
	private WeakReference tableRef = new WeakReference(null);
	private int row;
	private int column;
	/** Whether stopCellEditing is ignored while the popup menu is open. */
	private boolean suppressStop;

	TableColorEditor(ColorTests option, Translator delegateFactory) {
		ColorFormat converter = ColorTextFieldEditor.createConverter(option);
		Map context = new HashMap();
		// The same converter object goes to the field and, through this map, to the delegate.
		context.put("StringBasedOptionItem.converter", converter);
		if (Boolean.TRUE.equals(option.getAttribute("ColorOptionItem.ATTRIBUTE_USE_ICON_AS_TRIGGER"))) {
			context.put("JTextFieldColorEditor.useIconAsTrigger", Boolean.TRUE);
		}
		ColorField formatted = new ColorField(converter, false);
		ComponentFactory.install(formatted);
		formatted.addActionListener(new PopupTriggerListener(this));
		context.put("JTextFieldColorEditor.buttonIsFocusable", Boolean.FALSE);
		context.put("JTextFieldColorEditor.showIcon", Boolean.TRUE);
		delegate = new TableColorPopup(this, option, delegateFactory, context, formatted);
	}

	public Object getCellEditorValue() {
		return delegate.getValue();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		tableRef = new WeakReference(table);
		this.row = row;
		this.column = column;

		delegate.setValue(value);
		if (shouldSelectText()) {
			JTextField text = (JTextField) delegate.textComponent;
			if (text.isEditable()) {
				text.selectAll();
			}
		}
		table.repaint(table.getCellRect(row, column, false));
		return delegate.getComponent();
	}

	private boolean shouldSelectText() {
		Flags context = delegate.getContext();
		return context != null && Boolean.TRUE.equals(context.getAttribute("ItemEditor.selectTextOnFocusGained"));
	}

	/**
	 * Commits the text unless stopping is suppressed.
	 */
	public boolean stopCellEditing() {
		// Returning false tells the table that editing goes on while the popup menu is open.
		if (suppressStop) {
			return false;
		}
		else {
			// Commits the typed text first, so the value the table reads after editing stops
			// includes it.
			delegate.commitText();
			return super.stopCellEditing();
		}
	}

	public void cancelCellEditing() {
		// Clears the flag so that later edits can stop normally after a popup is cancelled.
		suppressStop = false;
		super.cancelCellEditing();
	}

	void requestTableFocus() {
		JTable table = (JTable) tableRef.get();
		// Skips the request when the table has been collected or already has focus.
		if (table != null && !table.hasFocus()) {
			table.requestFocus();
		}
	}

	/**
	 * Formats the colour as text.
	 */
	static String formatColor(Color color, Flags context) {
		return ColorFormat.format(color, ColorTests.showRgbOf(context), ColorTests.showAlphaOf(context));
	}

	/** Enter in the colour field ends the edit. */
	static void handleAction(TableColorEditor editor) {
		editor.stopCellEditing();
	}

	void setSuppressStop(boolean suppress) {
		suppressStop = suppress;
	}

	WeakReference getTableRef() {
		return tableRef;
	}

	int getRow() {
		return row;
	}

	int getColumn() {
		return column;
	}

}
