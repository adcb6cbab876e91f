// Stand-in for the host platform: a tree table over column infos; renderers and editors come from the column infos.
package com.intellij.ui.dualView;

import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns;
import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.util.ui.ColumnInfo;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.ArrayList;
import java.util.List;

public class TreeTableView extends TreeTable {
  public TreeTableView(ListTreeTableModelOnColumns treeTableModel) {
    super(treeTableModel);
  }

  private ColumnInfo[] columns() {
    return ((ListTreeTableModelOnColumns)getTableModel()).getColumns();
  }

  /** The selected nodes. */
  public List<Object> getSelection() {
    List<Object> result = new ArrayList<>();
    for (int row : getSelectedRows()) result.add(getValueAt(row));
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellRenderer getCellRenderer(int row, int column) {
    if (!isTreeColumn(column)) {
      TableCellRenderer renderer = columns()[convertColumnIndexToModel(column)].getRenderer(getValueAt(row));
      if (renderer != null) return renderer;
    }
    return super.getCellRenderer(row, column);
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellEditor getCellEditor(int row, int column) {
    TableCellEditor editor = columns()[convertColumnIndexToModel(column)].getEditor(getValueAt(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
