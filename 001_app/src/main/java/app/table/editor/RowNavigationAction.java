/*
 * Moves the selected row of an OptionTable one step back or forward, and optionally wraps past
 * either end. Events from any other source are ignored. In a 5-row table with wrap on, moving back
 * from row 0 selects row 4.
 */
package app.table.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RowNavigationAction extends AbstractAction {
  final boolean backward;
  final boolean wrap;

  public RowNavigationAction(boolean backward) {
    this(backward, false);
  }

  public RowNavigationAction(boolean backward, boolean wrap) {
    this.backward = backward;
    this.wrap = wrap;
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source instanceof OptionTable) {
      moveSelection((OptionTable) source);
    }
  }

  private void moveSelection(OptionTable table) {
    int i = Flags.debugLevel;
    OptionTableModel model = (OptionTableModel) table.getModel();
    // With no selection this is -1: moving forward selects row 0, and moving backward wraps to the
    // last row or does nothing.
    int rowIndex = table.getSelectedRow();
    int toRow;
    if (this.backward) {
      toRow = rowIndex - 1;
      if (toRow < 0) {
        if (!this.wrap) {
          return;
        }
        toRow = model.getRowCount() - 1;
        if (i != 0) {
          return;
        }
      }
      // Column 2 is chosen when the target row is not selectable, column 0 otherwise.
      table.changeSelection(toRow, !model.isSelectable(toRow) ? 2 : 0, false, false);
      if (i == 0) {
        return;
      }
    }
    toRow = rowIndex + 1;
    if (toRow > model.getRowCount() - 1) {
      if (!this.wrap) {
        return;
      }
      toRow = 0;
      if (i != 0) {
        return;
      }
    }
    table.changeSelection(toRow, !model.isSelectable(toRow) ? 2 : 0, false, false);
  }
}
