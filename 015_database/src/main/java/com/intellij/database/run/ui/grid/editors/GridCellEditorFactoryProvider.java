// Stand-in for the data grid platform: gives the editor factory of a column of a grid.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridCellEditorFactoryProvider {
  Key<GridCellEditorFactoryProvider> KEY = Key.create("GridCellEditorFactoryProvider");

  static @Nullable GridCellEditorFactoryProvider get(@NotNull CoreGrid<?, ?> grid) {
    return grid.getUserData(KEY);
  }

  static void set(@NotNull CoreGrid<?, ?> grid, @NotNull GridCellEditorFactoryProvider provider) {
    grid.putUserData(KEY, provider);
  }

  /** The editor factory of the cell, by its column's type: UUID columns have theirs; null for the others. */
  static @Nullable GridCellEditorFactory provideEditorFactory(@NotNull com.intellij.database.datagrid.GridCellRequest<com.intellij.database.datagrid.GridRow, GridColumn> request) {
    GridColumn column = request.getColumn();
    return column != null && "uuid".equalsIgnoreCase(column.getTypeName()) ? UuidEditorFactory.INSTANCE : null;
  }

  /** The kind of editor for the column (text, number, date, boolean...). */
  @NotNull String getEditorKind(@NotNull GridColumn column);
}
