// Stand-in for the data grid platform: the ORDER BY text of a grid whose sorting is done by the database.
package com.intellij.database.datagrid;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GridSortingModel<Row, Column> {
  boolean isSortingEnabled();

  void setSortingEnabled(boolean enabled);

  @NotNull List<RowSortOrder<ModelIndex<Column>>> getOrdering();

  void setOrdering(@NotNull List<RowSortOrder<ModelIndex<Column>>> ordering);

  @Nullable String getAppliedSortingText();

  @NotNull Document getDocument();

  @NotNull List<String> getHistory();

  void setHistory(@NotNull List<String> history);

  /** Whether the model's ordering takes the place of the grid's own sorting of the rows it holds (no ORDER BY / local switch). */
  default boolean replacesClientSort() {
    return false;
  }
}
