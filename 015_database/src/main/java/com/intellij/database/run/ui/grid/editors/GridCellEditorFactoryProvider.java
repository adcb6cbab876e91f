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

  /**
   * The editor factory of the cell, by its column's type: the registered factory (cellEditorFactory) most suitable to it; UUID columns
   * have theirs; null for the others.
   */
  static @Nullable GridCellEditorFactory provideEditorFactory(@NotNull com.intellij.database.datagrid.GridCellRequest<com.intellij.database.datagrid.GridRow, GridColumn> request) {
    GridColumn column = request.getColumn();
    if (column == null) return null;
    GridCellEditorFactory best = null;
    int suitability = 0;
    for (GridCellEditorFactory factory : GridCellEditorFactory.EP_NAME.getExtensionList()) {
      int s = factory.getSuitability(request);
      if (s > suitability) {
        best = factory;
        suitability = s;
      }
    }
    return best != null ? best : "uuid".equalsIgnoreCase(column.getTypeName()) ? UuidEditorFactory.INSTANCE : null;
  }

  /** The value of the text typed into the cell, as its editor factory parses it (the text itself when the cell has none). */
  static @Nullable Object parse(@NotNull com.intellij.database.datagrid.GridCellRequest<com.intellij.database.datagrid.GridRow, GridColumn> request,
                                @NotNull String text) {
    GridCellEditorFactory factory = provideEditorFactory(request);
    return factory == null ? text : factory.getValueParser(request).parse(text, null);
  }

  /** The kind of editor for the column (text, number, date, boolean...). */
  @NotNull String getEditorKind(@NotNull GridColumn column);
}
