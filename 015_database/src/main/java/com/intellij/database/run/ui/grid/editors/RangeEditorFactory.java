// Stand-in for the data grid platform: the editor factory of range cells (PostgreSQL's int4range, tsrange, ...): the range's text with
// its bounds in their type's format (RangeFormatResolver gives the formatter of a column's ranges).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extractors.FormatterCreator;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class RangeEditorFactory extends FormatBasedGridCellEditorFactory {
  /** 2 for a column of a range type the resolver knows (it refuses the others), else 0. */
  @Override
  public int getSuitability(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    if (request.getColumn() == null) return 0;
    try {
      getFormatInner(request);
      return 2;
    }
    catch (IllegalArgumentException e) {
      return 0;
    }
  }

  @Override
  protected @NotNull Formatter getFormatInner(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    DataGrid grid = (DataGrid)request.getGrid();
    return RangeFormatResolver.resolveFormatter(grid.getObjectFormatter(), Objects.requireNonNull(request.getColumn()),
                                                DataGridUtilCore.getDbms(grid), FormatterCreator.get(grid), FormatsCache.get(grid));
  }
}
