/*
 * Expands or collapses the selected group row of an OptionTable, as chosen by the constructor
 * flag; OptionTable binds the collapse instance to the left arrow and the expand instance to the
 * right arrow.
 */
package app.table.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleRowAction extends AbstractAction {
	final boolean expanded;

	public ToggleRowAction(boolean expanded) {
		this.expanded = expanded;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof OptionTable) {
			toggleRow((OptionTable) source);
		}
	}

	private void toggleRow(OptionTable table) {
		final int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		// Column 0 holds the row's OptionEntry; rows that are not groups are left alone.
		final OptionEntry oe = (OptionEntry) table.getValueAt(row, 0);
		if (oe.isGroup()) {
			final SectionRow og = (SectionRow) oe;
			// A group already in the wanted state is left untouched and no table event fires.
			if (og.isExpanded() != expanded) {
				og.setExpanded(expanded);
				((OptionTableModel) table.getModel())
				.fireTableStructureChanged();
				// A structure change clears the table selection, so the same row index is selected
				// again.
				table.getSelectionModel().setSelectionInterval(row, row);
			}
		}
	}
}
