// Stand-in for the host platform: a one-column table whose rows are drawn by a row renderer and edited by a row editor.
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import com.intellij.ui.table.JBTable;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import java.awt.Component;

public abstract class JBListTable {
  private final JBTable myTable;

  protected JBListTable(JBTable table, Disposable parent) {
    myTable = table;
    myTable.setDefaultRenderer(Object.class, (t, value, selected, focused, row, column) ->
      getRowRenderer(row).getRowRendererComponent(t, row, selected, focused));
    myTable.setDefaultEditor(Object.class, new RowCellEditor());
  }

  public JBTable getTable() {
    return myTable;
  }

  protected abstract JBTableRowRenderer getRowRenderer(int row);

  protected abstract JBTableRowEditor getRowEditor(int row);

  private final class RowCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JBTableRowEditor myEditor;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      myEditor = getRowEditor(row);
      myEditor.prepareEditor(table, row);
      return myEditor;
    }

    @Override
    public Object getCellEditorValue() {
      return myEditor.getValue().getValueAt(0);
    }
  }
}
