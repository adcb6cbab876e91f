// Stand-in for the data grid platform: loads the pages of a grid's data.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public interface GridLoader {
  void reloadCurrentPage(@NotNull GridRequestSource source);

  void loadNextPage(@NotNull GridRequestSource source);

  void loadPreviousPage(@NotNull GridRequestSource source);

  void loadLastPage(@NotNull GridRequestSource source);

  void loadFirstPage(@NotNull GridRequestSource source);

  default void load(@NotNull GridRequestSource source, int offset) {
    loadFirstPage(source);
  }

  default void updateTotalRowCount(@NotNull GridRequestSource source) {
  }

  default void applyFilterAndSorting(@NotNull GridRequestSource source) {
    loadFirstPage(source);
  }

  default void updateIsTotalRowCountUpdateable() {
  }
}
