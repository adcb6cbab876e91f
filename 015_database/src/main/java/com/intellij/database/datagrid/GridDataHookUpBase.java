// Stand-in for the data grid platform: the parts of a hook-up every kind shares (project, model, paging, listeners).
package com.intellij.database.datagrid;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class GridDataHookUpBase extends UserDataHolderBase implements GridDataHookUp<GridRow, GridColumn>, Disposable {
  private final Project myProject;
  protected final DataGridListModel myModel;
  protected final SimplePagingModel myPageModel = new SimplePagingModel();
  private final List<RequestListener<GridRow, GridColumn>> myRequestListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  protected GridDataHookUpBase(@NotNull Project project, @NotNull DataGridListModel model) {
    myProject = project;
    myModel = model;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull DataGridListModel getDataModel() {
    return myModel;
  }

  @Override
  public @NotNull SimplePagingModel getPageModel() {
    return myPageModel;
  }

  @Override
  public @Nullable GridSortingModel<GridRow, GridColumn> getSortingModel() {
    return null;
  }

  @Override
  public @Nullable GridFilteringModel getFilteringModel() {
    return null;
  }

  @Override
  public @Nullable GridMutator<GridRow, GridColumn> getMutator() {
    return null;
  }

  @Override
  public void addRequestListener(@NotNull RequestListener<GridRow, GridColumn> listener, @NotNull Disposable disposable) {
    myRequestListeners.add(listener);
    Disposer.register(disposable, () -> myRequestListeners.remove(listener));
  }

  protected void notifyRequestError(@NotNull GridRequestSource source, @NotNull ErrorInfo info) {
    for (RequestListener<GridRow, GridColumn> l : myRequestListeners) l.error(source, info);
  }

  protected void notifyUpdateCount(@NotNull GridRequestSource source, int count) {
    for (RequestListener<GridRow, GridColumn> l : myRequestListeners) l.updateCountReceived(source, count);
  }

  /** A loader of rows that are read all at once: each page request runs the reading, then finishes. */
  protected @NotNull GridLoader loadingAll(@NotNull Runnable read) {
    return new GridLoader() {
      private void load(GridRequestSource source) {
        read.run();
        notifyRequestFinished(source, true);
      }

      @Override public void reloadCurrentPage(@NotNull GridRequestSource source) { load(source); }
      @Override public void loadNextPage(@NotNull GridRequestSource source) { load(source); }
      @Override public void loadPreviousPage(@NotNull GridRequestSource source) { load(source); }
      @Override public void loadLastPage(@NotNull GridRequestSource source) { load(source); }
      @Override public void loadFirstPage(@NotNull GridRequestSource source) { load(source); }
    };
  }

  protected void notifyRequestFinished(@NotNull GridRequestSource source, boolean success) {
    source.requestComplete(success);
    for (RequestListener<GridRow, GridColumn> l : myRequestListeners) l.requestFinished(source, success);
  }

  @Override
  public void dispose() {
  }

  /** Paging over rows that are all loaded (or loaded page by page by a loader that updates it). */
  public static class SimplePagingModel implements GridPagingModel<GridRow, GridColumn> {
    private int myPageSize = 500;
    private boolean myPageSizeSet;
    private int myPageStart = 1;
    private int myPageEnd;
    private long myTotalRowCount;
    private boolean myTotalPrecise = true;
    private final List<PageModelListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override public boolean isFirstPage() { return myPageStart <= 1; }
    @Override public boolean isLastPage() { return !myTotalPrecise ? false : myPageEnd >= myTotalRowCount; }

    @Override
    public void setPageSize(int pageSize) {
      myPageSize = pageSize;
      myPageSizeSet = true;
      for (PageModelListener l : myListeners) l.pageSizeChanged();
    }

    @Override public int getPageSize() { return myPageSize; }
    @Override public boolean pageSizeSet() { return myPageSizeSet; }
    @Override public long getTotalRowCount() { return myTotalRowCount; }
    @Override public boolean isTotalRowCountPrecise() { return myTotalPrecise; }
    @Override public boolean isTotalRowCountUpdateable() { return !myTotalPrecise; }
    @Override public int getPageStart() { return myPageStart; }
    @Override public int getPageEnd() { return myPageEnd; }
    @Override public void addPageModelListener(@NotNull PageModelListener listener) { myListeners.add(listener); }

    public void update(int pageStart, int pageEnd, long totalRowCount, boolean precise) {
      myPageStart = pageStart;
      myPageEnd = pageEnd;
      myTotalRowCount = totalRowCount;
      myTotalPrecise = precise;
      for (PageModelListener l : myListeners) l.pageStartChanged();
    }
  }
}
