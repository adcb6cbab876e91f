// Stand-in for the data grid platform: renders values that are SQL expressions (DEFAULT, function calls) in italics.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.run.RawSqlExpression;
import org.jetbrains.annotations.NotNull;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import java.awt.Font;

public class RawSqlExpressionRendererFactory implements GridCellRendererFactory {
  protected final DataGrid myGrid;
  private final DefaultTableCellRenderer myRenderer = new DefaultTableCellRenderer();

  public RawSqlExpressionRendererFactory(@NotNull DataGrid grid) {
    myGrid = grid;
    myRenderer.setFont(myRenderer.getFont().deriveFont(Font.ITALIC));
  }

  @Override
  public boolean supports(@NotNull GridColumn column, @NotNull Object value) {
    return value instanceof RawSqlExpression;
  }

  @Override
  public @NotNull TableCellRenderer getOrCreateRenderer(@NotNull GridColumn column) {
    return myRenderer;
  }
}
