/*
 * Supplies the grid editor format for time-with-time-zone columns, reusing the rest of
 * DefaultTimeEditorFactory.
 */
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.util.DbImplUtilCore;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TimeZonedTimeEditorFactory extends DefaultTimeEditorFactory {
  @NotNull
  @Override
  protected Formatter getFormatInner(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    // requireNonNull throws NullPointerException when the request has no column.
    GridColumn column = Objects.requireNonNull(request.getColumn());
    // The zoned time key is built from the column and the grid's own FormatsCache.
    return FormatterCreator.get(request.getGrid()).create(FormatterCreator.getZonedTimeKey(column, null,
                                                                                           FormatsCache.get(request.getGrid())));
  }

  @Override
  public int getSuitability(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    GridColumn column = Objects.requireNonNull(request.getColumn());
    // Returns 2 when the column is a zoned time column for the grid's database, and 0 otherwise.
    return DbImplUtilCore.isZonedTimeColumn(column, DataGridUtilCore.getDbms(request.getGrid())) ? 2 : 0;
  }
}
