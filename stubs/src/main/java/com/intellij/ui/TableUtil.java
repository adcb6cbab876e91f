// Stand-in for the host platform: table helpers.
package com.intellij.ui;

import javax.swing.JTable;
import java.awt.Rectangle;

public final class TableUtil {
  private TableUtil() {}

  public static void stopEditing(JTable table) {
    if (table.isEditing() && table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
  }

  public static void scrollSelectionToVisible(JTable table) {
    int row = table.getSelectedRow();
    if (row < 0) return;
    Rectangle r = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(r);
  }

  public static boolean editCellAt(JTable table, int row, int column) {
    if (row < 0 || row >= table.getRowCount() || column < 0 || column >= table.getColumnCount()) return false;
    table.changeSelection(row, column, false, false);
    return table.editCellAt(row, column);
  }

  public static void selectRows(JTable table, int[] rows) {
    table.clearSelection();
    for (int r : rows) if (r >= 0 && r < table.getRowCount()) table.addRowSelectionInterval(r, r);
  }
}
