/*
 * Renders a boolean table cell with one reused JCheckBox whose enabled state follows the
 * SettingEditor set through setEditor. Selected rows take the table's selection colours; other
 * rows use the prohibited background when the editor reports a null value.
 */
package app.table.editor;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class CheckBoxRenderer implements TableCellRenderer, ItemAware {
	private JCheckBox checkBox = new JCheckBox();
	/**
	 * Must be set before rendering, since getTableCellRendererComponent calls it without a null
	 * check.
	 */
	private SettingEditor boundItem;

	public CheckBoxRenderer() {

	}

	public SettingEditor getEditor() {
		return boundItem;
	}

	public void setEditor(SettingEditor item) {
		boundItem = item;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
	                                               boolean isSelected, boolean hasFocus, int row, int column) {
		final int debugLevel = Flags.debugLevel;
		if (isSelected) {
			checkBox.setForeground(table.getSelectionForeground());
			checkBox.setBackground(table.getSelectionBackground());
			if (debugLevel == 0) {
				checkBox.setSelected(ColorUtil.isTrue(value));
				checkBox.setEnabled(boundItem.isEnabled());
				return checkBox;
			}
		}
		// The editor's isNullValue, not the passed cell value, decides the warning background.
		if (boundItem.isNullValue()) {
			checkBox.setForeground(table.getForeground());
			checkBox.setBackground(ComponentFactory.getProhibitedBackground());
			if (debugLevel != 0) {
				checkBox.setForeground(table.getForeground());
				checkBox.setBackground(table.getBackground());
			}
		} else {
			checkBox.setForeground(table.getForeground());
			checkBox.setBackground(table.getBackground());
		}
		// ColorUtil.isTrue turns the cell value into the check state.
		checkBox.setSelected(ColorUtil.isTrue(value));
		checkBox.setEnabled(boundItem.isEnabled());
		return checkBox;
	}
}
