// Stand-in for the data grid platform: what connects a grid to its data (model, loader, paging, sorting, filtering, edits).
package com.intellij.database.datagrid;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventListener;

public interface GridDataHookUp<Row, Column> {
  @NotNull Project getProject();

  @NotNull GridModel<Row, Column> getDataModel();

  @NotNull GridPagingModel<Row, Column> getPageModel();

  @Nullable GridSortingModel<Row, Column> getSortingModel();

  @Nullable GridFilteringModel getFilteringModel();

  @Nullable GridMutator<Row, Column> getMutator();

  @NotNull GridLoader getLoader();

  default boolean isReadOnly() {
    return getMutator() == null;
  }

  /** Whether the data comes from one source (a table) rather than from a query over several. */
  default boolean isForSingleSource() {
    return true;
  }

  default @NotNull String getFilterEmptyText() {
    return "";
  }

  default @NotNull String getSortingEmptyText() {
    return "";
  }

  /** How many requests of this hook-up are running. */
  default int getBusyCount() {
    return 0;
  }

  void addRequestListener(@NotNull RequestListener<Row, Column> listener, @NotNull Disposable disposable);

  interface RequestListener<Row, Column> extends EventListener {
    default void error(@NotNull GridRequestSource source, @NotNull ErrorInfo errorInfo) {
    }

    default void updateCountReceived(@NotNull GridRequestSource source, int updateCount) {
    }

    default void requestFinished(@NotNull GridRequestSource source, boolean success) {
    }
  }
}
