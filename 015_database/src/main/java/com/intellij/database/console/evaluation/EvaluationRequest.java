/*
 * Runs one isolated query for expression evaluation and collects its columns and rows from the
 * grid callbacks. Once the last row arrives, it completes the caller's future on the UI thread.
 * The rows are kept in a concurrent list and the columns in a volatile field, because the
 * callbacks and the UI-thread completion can run on different threads. After completing, the
 * request disposes itself, and later completions then do nothing. Subclasses can replace
 * createFetcher to control how further pages are loaded.
 */
package com.intellij.database.console.evaluation;

import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ObjectNormalizer;
import com.intellij.database.datagrid.ObjectNormalizerProvider;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public class EvaluationRequest extends DataRequest.IsolatedQueryRequest implements Disposable {
  protected final @NotNull Project myProject;
  protected final @NotNull DbDataSource mySource;
  protected final @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> myFuture;

  private final List<GridRow> myRows;
  private final Function<GridDataRequest.@NotNull Context, @NotNull ObjectNormalizer> myCache = ObjectNormalizerProvider.getCache();
  private volatile GridColumn[] myColumns;

  private volatile boolean myDisposed;

  EvaluationRequest(@NotNull DataRequest.OwnerEx owner,
                    @NotNull Project project,
                    @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future,
                    @NotNull String query,
                    @NotNull DbDataSource source) {
    // The constraints request the first page, starting at row 0 and sized to one fetcher batch.
    super(owner, query, DataRequest.newConstraints(0, EvaluationResultFetcher.getBatchSize(), 0, 0, 0), null);

    myProject = project;
    myFuture = future;
    mySource = source;
    myRows = ContainerUtil.createConcurrentList();
  }

  public void setColumns(@NotNull GridDataRequest.Context context,
                         int subQueryIndex,
                         int resultSetIndex,
                         final GridColumn @NotNull [] columns,
                         int firstRowNum) {
    // Only the latest column array is kept, and each call replaces the previous one.
    myColumns = columns;
  }

  public void updateColumns(@NotNull GridDataRequest.Context context, final GridColumn @NotNull [] columns) {
    myColumns = columns;
  }

  public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
    // Rows from every addRows call pile up until afterLastRowAdded runs.
    myRows.addAll(rows);
  }

  public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int totalRowsFetched) {
    DbUIUtil.invokeLaterIfNeeded(() -> {
      // Stops a disposed request from touching the future or its rows again.
      if (myDisposed) return;

      // The result counts as finished when the reported total does not exceed the rows collected:
      // 50 fetched with 50 collected is finished, 120 fetched with 100 collected is not.
      boolean finished = totalRowsFetched <= myRows.size();

      if (myColumns != null) {
        // Normalizes the collected rows in place, with the normalizer cached for this context,
        // before they reach any result.
        ObjectNormalizer.convertRows(myCache.fun(context), myRows, Arrays.asList(myColumns));
      }

      // The future gets null when no columns ever arrived, and an EmptyResult when there are no
      // rows and no columns. Otherwise it gets a table result.
      myFuture.complete(myColumns == null ? null :
                        myRows.isEmpty() && myColumns.length == 0 ? new OwnerBasedExpressionEvaluator.EmptyResult() : createTableResult(finished));

      // Disposing right after completion marks the request done, so any repeated completion
      // returns early.
      Disposer.dispose(this);
    });
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  private @NotNull AbstractTableResult createTableResult(boolean finished) {
    List<? extends GridColumn> columns = Arrays.asList(myColumns);

    SqlLanguageDialect sqlDialect = DbSqlUtilCore.getSqlDialect(mySource);
    // If the query can be traced to a model table, the result becomes a DasTableResult linked to
    // that table; otherwise it is a plain TableResult.
    DasTable table = DbSqlUtil.detectTable(myProject, sqlDialect, mySource, null, query, null, columns);
    // The fetcher gets a copy of the rows, not the concurrent list itself.
    EvaluationResultFetcher evaluationResultFetcher = createFetcher(new ArrayList<>(myRows), columns, finished);
    return table == null ? new AbstractTableResult.TableResult(mySource.getDbms(), evaluationResultFetcher) :
           new AbstractTableResult.DasTableResult(mySource.getDbms(), evaluationResultFetcher, table);
  }

  /**
   * Hook that subclasses override to supply a fetcher able to build follow-up page queries.
   */
  protected @NotNull EvaluationResultFetcher createFetcher(@NotNull List<GridRow> rows,
                                                           @NotNull List<? extends GridColumn> columns,
                                                           boolean finished) {
    return new EvaluationResultFetcher(rows, columns, myProject, (DataRequest.OwnerEx)owner, mySource, query, finished);
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
