// Stand-in for the data grid platform: a format-based cell editor as the editor of a cell of the grid's table: its value is the
// editor's text parsed; a text not in the format keeps the editor open.
package com.intellij.database.run.ui.grid.editors;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import java.awt.Component;

public class FormatBasedTableCellEditor extends AbstractCellEditor implements TableCellEditor {
  private final FormatBasedGridCellEditor myEditor;

  public FormatBasedTableCellEditor(@NotNull FormatBasedGridCellEditor editor) {
    myEditor = editor;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return myEditor.getComponent();
  }

  @Override
  public Object getCellEditorValue() {
    return myEditor.getValue();
  }

  @Override
  public boolean stopCellEditing() {
    try {
      myEditor.getValue();
    }
    catch (IllegalArgumentException e) {
      return false;
    }
    return super.stopCellEditing();
  }
}
