// Stand-in for the data grid platform: which page of the data a grid shows and how big pages are.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public interface GridPagingModel<Row, Column> {
  int UNLIMITED_PAGE_SIZE = -1;

  boolean isFirstPage();

  boolean isLastPage();

  void setPageSize(int pageSize);

  int getPageSize();

  /** Whether the page size was set for this grid (rather than taken from the settings). */
  boolean pageSizeSet();

  long getTotalRowCount();

  boolean isTotalRowCountPrecise();

  boolean isTotalRowCountUpdateable();

  int getPageStart();

  int getPageEnd();

  default @NotNull ModelIndex<Row> findRow(int rowNumber) {
    return ModelIndex.of(rowNumber - getPageStart());
  }

  void addPageModelListener(@NotNull PageModelListener listener);

  interface PageModelListener {
    void pageSizeChanged();

    default void pageStartChanged() {
    }
  }
}
