/*
 * Pages an evaluation result into a growing row list and exposes it one preview-sized slice at a
 * time. fetchCached only reveals rows that are already loaded. fetch goes to the database only
 * after every loaded row is revealed and loading is not complete, and it asks for a batch of five
 * previews starting at the current offset. count runs a count-all wrapper of the query, giving a
 * precise total before all rows are loaded. At most one request is in flight: myCurrentRequest
 * holds it until its promise is processed, and a call made meanwhile just runs its callback.
 */
package com.intellij.database.console.evaluation;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ObjectNormalizer;
import com.intellij.database.datagrid.ObjectNormalizerProvider;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.WrapInSelectResult;
import com.intellij.database.script.generator.dml.WrapInSelectTask;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluationResultFetcher {

  protected final DbDataSource mySource;
  protected final Project myProject;
  /**
   * Rows loaded so far. RowsLoadRequest appends to this list, and getRows exposes only its first
   * myFetched entries.
   */
  private final List<GridRow> myRows;
  private final List<? extends GridColumn> myColumns;
  private final DataRequest.OwnerEx myOwnerEx;
  private final String myQuery;
  private final AtomicReference<GridDataRequest> myCurrentRequest;
  /**
   * Set once the last load returned fewer rows than a full batch, meaning no more rows remain.
   */
  private boolean myLoaded;
  /**
   * Number of rows revealed through getRows. Every update clamps it to myRows.size().
   */
  private int myFetched;
  /**
   * Total from count(). A value of -1 means not counted yet, or that no count query could be
   * generated.
   */
  private long myCount;

  EvaluationResultFetcher(@NotNull List<GridRow> rows,
                          @NotNull List<? extends GridColumn> columns,
                          @NotNull Project project,
                          @NotNull DataRequest.OwnerEx ex,
                          @NotNull DbDataSource source,
                          @NotNull String query,
                          boolean loaded) {
    myRows = rows;
    myColumns = columns;
    myProject = project;
    myOwnerEx = ex;
    mySource = source;
    myQuery = query;
    myLoaded = loaded;
    myCurrentRequest = new AtomicReference<>();
    myCount = -1;
  }

  public @NotNull Dbms getDbms() {
    return mySource.getDbms();
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull List<? extends GridRow> getRows() {
    return ContainerUtil.getFirstItems(myRows, myFetched);
  }

  public long getRowCount() {
    // While loading is incomplete and a count exists, the count wins. For example, with 50 rows
    // loaded and a count of 1200, this returns 1200.
    return !myLoaded && myCount != -1 ? myCount : myRows.size();
  }

  public boolean isRowCountPrecise() {
    return myCount != -1 || myLoaded;
  }

  public int getFetchSize() {
    return DatabaseSettings.getSettings().previewRows;
  }

  public @NotNull List<? extends GridColumn> getColumns() {
    return myColumns;
  }

  public void fetchCached() {
    fetchCached(null);
  }

  public void fetch(@NotNull Runnable callback) {
    if (isBusy(callback)) return;
    if (fetchCached(callback)) return;
    // Reaching this line means fetchCached found every loaded row revealed, so myFetched equals
    // myRows.size(). The new batch therefore starts right after the loaded rows.
    RowsLoadRequest rowsLoadRequest = resetStateOnProcessed(new RowsLoadRequest(myOwnerEx, getQuery(myFetched, getBatchSize()), myFetched, getBatchSize()));
    myCurrentRequest.set(rowsLoadRequest);
    rowsLoadRequest
      .getPromise()
      .onProcessed(ignore -> {
        DbUIUtil.invokeLaterIfNeeded(() -> {
          myFetched = Math.min(myFetched + getFetchSize(), myRows.size());
          callback.run();
        });
      });
    // The request is stored before dispatch, so a call arriving meanwhile already sees the fetcher
    // as busy.
    myOwnerEx.getMessageBus().getDataProducer().processRequest(rowsLoadRequest);
  }

  public void count(@NotNull Runnable callback) {
    if (isBusy(callback)) return;
    myCurrentRequest.set(resetStateOnProcessed(new DataRequest.RawRequest(myOwnerEx) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnectionCore connection) throws Exception {
        try {
          // A free alias based on "t" is chosen so it does not clash with names used in the query.
          String alias = DbImplUtil.findFreeAlias(myProject, mySource.getDbms(), myQuery, "t");
          String query = getCountQuery(alias);
          // If no count query can be generated, myCount stays -1 and the row count stays
          // imprecise.
          if (query != null) myCount = DbImplUtilCore.getRowCount(connection, query);
        }
        finally {
          // The callback runs even when counting throws.
          DbUIUtil.invokeLaterIfNeeded(callback);
        }
      }
    }));
    myOwnerEx.getMessageBus().getDataProducer().processRequest(myCurrentRequest.get());
  }

  /**
   * Offset and limit are ignored here because row limits go through the request constraints.
   * Subclasses may build a paged query instead.
   */
  protected @NotNull String getQuery(int offset, int limit) {
    return myQuery;
  }

  protected @Nullable String getCountQuery(@NotNull String alias) {
    WrapInSelectTask task =
      DmlTaskKt.wrapInSelect(myQuery, myProject)
        .countAll()
        .version(mySource.getVersion())
        .alias(alias)
        .build(DbImplUtil.createBuilderForUIExec(mySource.getDbms(), mySource));

    WrapInSelectResult generated = (WrapInSelectResult)DmlUtilKt.dmlGenerator(mySource.getDbms()).generate(task);
    // A null generator result yields a null count query, which count() treats as nothing to count.
    return generated == null ? null : generated.getStatement();
  }


  public boolean canFetch() {
    // Fetching remains possible while loaded rows are still hidden or the database may hold more.
    return myRows.size() > myFetched || !myLoaded;
  }

  public boolean isBusy() {
    return myCurrentRequest.get() != null;
  }

  /**
   * Returns false only when every loaded row is shown and loading is incomplete. For example, with
   * 30 rows, 10 fetched and a preview size of 10, myFetched becomes 20. Once fully loaded and
   * exhausted, it still returns true and runs the callback without changing anything.
   */
  private boolean fetchCached(@Nullable Runnable callback) {
    if (myFetched >= myRows.size() && !myLoaded) {
      return false;
    }
    else {
      myFetched = Math.min(myFetched + getFetchSize(), myRows.size());
      if (callback != null) callback.run();
      return true;
    }
  }


  /**
   * While busy, the callback runs at once instead of waiting, so callers always get their
   * callback.
   */
  private boolean isBusy(@NotNull Runnable callback) {
    if (isBusy()) {
      callback.run();
      return true;
    }
    return false;
  }

  private @NotNull <T extends GridDataRequest> T resetStateOnProcessed(@NotNull T request) {
    // Clearing on processed covers failures too, so a failed request does not leave the fetcher
    // busy forever.
    request.getPromise().onProcessed(ignore -> myCurrentRequest.set(null));
    return request;
  }

  public static int getBatchSize() {
    // For example, 10 preview rows give batches of 50.
    return DatabaseSettings.getSettings().previewRows * 5;
  }

  protected class RowsLoadRequest extends DataRequest.IsolatedQueryRequest {

    /**
     * Counts only the rows added by this request, separate from the outer total.
     */
    private int myCount;
    private final Function<GridDataRequest.Context, ObjectNormalizer> myCache;

    protected RowsLoadRequest(@NotNull DataRequest.OwnerEx owner, @NotNull String query, int start, int count) {
      super(owner, query, DataRequest.newConstraints(start, count, 0, 0, 0), null);
      myCache = ObjectNormalizerProvider.getCache();
    }

    @Override
    public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
      // Values are normalized through the shared cache before being stored in the row list.
      ObjectNormalizer.convertRows(myCache.fun(context), rows, myColumns);
      myRows.addAll(rows);
      myCount += rows.size();
    }

    /**
     * For example, with a batch size of 50, a request that adds 37 rows ends loading. One that
     * adds exactly 50 allows another fetch, which may return zero rows.
     */
    @Override
    public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int count) {
      // Loading is treated as complete once this request added fewer rows than a full batch.
      myLoaded = myCount < getBatchSize();
    }

    public int getCount() {
      return myCount;
    }
  }
}
