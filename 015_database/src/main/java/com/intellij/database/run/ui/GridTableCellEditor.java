// Stand-in for the data grid platform: the editor of a cell of a grid's table, a text field whose text the cell's editor factory
// turns into the cell's value (the text itself when the cell has no factory).
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;

public class GridTableCellEditor extends DefaultCellEditor {
  private final GridCellRequest<GridRow, GridColumn> myRequest;
  private final @Nullable GridCellEditorFactory myFactory;

  public GridTableCellEditor(@NotNull GridCellRequest<GridRow, GridColumn> request, @Nullable GridCellEditorFactory factory,
                             @NotNull String text) {
    super(new JTextField(text));
    myRequest = request;
    myFactory = factory;
  }

  /** The field keeps the text it was made with (not the table's display text of the cell). */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return getComponent();
  }

  @Override
  public Object getCellEditorValue() {
    return myFactory == null ? getCellEditorText() : myFactory.getValueParser(myRequest).parse(getCellEditorText(), null);
  }

  /** A text the cell's factory can't parse (not in its format) keeps the editor open. */
  @Override
  public boolean stopCellEditing() {
    try {
      getCellEditorValue();
    }
    catch (IllegalArgumentException e) {
      return false;
    }
    return super.stopCellEditing();
  }

  public boolean isEditingCell(@NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column) {
    return myRequest.getRowIdx().equals(row) && myRequest.getColumnIdx().equals(column);
  }

  public @NotNull String getCellEditorText() {
    return ((JTextField)getComponent()).getText();
  }

  public boolean isEditingWithFactory(@NotNull Class<? extends GridCellEditorFactory> factoryClass) {
    return factoryClass.isInstance(myFactory);
  }
}
