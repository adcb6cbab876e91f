// Stand-in for the data grid platform: the editor factory of a cell edited as an SQL expression (its text is the expression).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.run.RawSqlExpression;
import org.jetbrains.annotations.NotNull;

public final class RawSqlExpressionCellEditorFactory implements GridCellEditorFactory {
  public static final RawSqlExpressionCellEditorFactory INSTANCE = new RawSqlExpressionCellEditorFactory();

  @Override
  public @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    return (text, document) -> new RawSqlExpression(text);
  }
}
