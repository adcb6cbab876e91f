// Stand-in for the data grid platform: a grid model whose cells can be given values that were loaded apart from their rows.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridModelWithInjections {
  void injectValue(@NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column, @Nullable Object value);
}
