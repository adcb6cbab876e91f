// Stand-in for the data grid platform: renders values as text.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class DefaultTextRendererFactory implements GridCellRendererFactory {
  protected final DataGrid myGrid;
  private final TableCellRenderer myRenderer = new DefaultTableCellRenderer();

  public DefaultTextRendererFactory(@NotNull DataGrid grid) {
    myGrid = grid;
  }

  /** The language a cell's text is in: its column's (Edit As...), plain text on other grids. */
  public static @NotNull com.intellij.lang.Language getLanguage(
    @NotNull com.intellij.database.datagrid.GridCellRequest<com.intellij.database.datagrid.GridRow, GridColumn> request) {
    return request.getGrid() instanceof DataGrid grid ? grid.getContentLanguage(request.getColumnIdx())
                                                      : com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
  }

  @Override
  public boolean supports(@NotNull GridColumn column, @NotNull Object value) {
    return true;
  }

  @Override
  public @NotNull TableCellRenderer getOrCreateRenderer(@NotNull GridColumn column) {
    return myRenderer;
  }
}
