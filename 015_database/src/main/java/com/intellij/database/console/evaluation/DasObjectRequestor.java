/*
 * Builds a SELECT for a table, or for a column whose parent is a table, and wraps it in an
 * evaluation request whose fetcher can load later pages and count rows. The QueryBuilder enum
 * picks the handler: createRequest, getQuery, isEmpty and the fetcher all resolve it through
 * QueryBuilder.of. A request is created only when a builder applies, and the object passes from
 * the request to its fetcher. The fetcher then regenerates paged and count queries from that
 * object.
 */
package com.intellij.database.console.evaluation;

import com.intellij.database.data.types.DasColumnRef;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.SelectGenerationResult;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.script.generator.dml.WrapInSelectResult;
import com.intellij.database.script.generator.dml.WrapInSelectTask;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DasObjectRequestor extends OwnerBasedEvaluationRequestor {
  private final @NotNull DasObject myObject;

  protected DasObjectRequestor(@NotNull Project project, @NotNull DbDataSource dataSource, @NotNull DasObject object) {
    super(project, dataSource);
    myObject = object;
  }

  @Override
  public @Nullable EvaluationRequest createRequest(@NotNull DataRequest.OwnerEx owner, @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future) {
    // Returns null, not a request, when no builder accepts the object.
    return getQueryIfAny().map(query -> (EvaluationRequest)new MyRequest(owner, myProject, future, query, myObject, mySource)).orElse(null);
  }

  @Override
  public @NotNull String getQuery() {
    // When no query can be built, the object's name stands in as the query text.
    return getQueryIfAny().orElse(myObject.getName());
  }

  @Override
  public boolean isEmpty() {
    // Empty means no QueryBuilder constant accepts the object, so no query can be generated.
    return QueryBuilder.of(myObject) == null;
  }

  private @NotNull Optional<String> getQueryIfAny() {
    QueryBuilder builder = QueryBuilder.of(myObject);
    // The first page always starts at row 0 and asks for one batch.
    String query = builder == null ? null : builder.build(myObject, mySource, 0, EvaluationResultFetcher.getBatchSize());
    return Optional.ofNullable(query);
  }

  private static class MyRequest extends EvaluationRequest {
    private final @NotNull DasObject myObject;

    MyRequest(@NotNull DataRequest.OwnerEx owner,
              @NotNull Project project,
              @NotNull CompletableFuture<DatabaseExpressionEvaluator.Result> future,
              @NotNull String query,
              @NotNull DasObject object,
              @NotNull DbDataSource source) {
      super(owner, project, future, query, source);
      myObject = object;
    }

    @Override
    protected @NotNull EvaluationResultFetcher createFetcher(@NotNull List<GridRow> rows, @NotNull List<? extends GridColumn> columns, boolean finished) {
      return new MyFetcher(rows, columns, myProject, (DataRequest.OwnerEx)owner, mySource, query, myObject, finished);
    }
  }

  private static class MyFetcher extends EvaluationResultFetcher {
    private final @NotNull DasObject myObject;

    MyFetcher(@NotNull List<GridRow> rows,
              @NotNull List<? extends GridColumn> columns,
              @NotNull Project project,
              @NotNull DataRequest.OwnerEx ex,
              @NotNull DbDataSource source,
              @NotNull String query,
              @NotNull DasObject object, boolean finished) {
      super(rows, columns, project, ex, source, query, finished);
      myObject = object;
    }

    @Override
    protected @NotNull String getQuery(int start, int load) {
      // The builder lookup cannot return null here, because MyRequest, and so this fetcher, exists
      // only after a builder was found for the same object.
      return Objects.requireNonNull(QueryBuilder.of(myObject)).build(myObject, mySource, start, load);
    }

    @Override
    protected @Nullable String getCountQuery(@NotNull String alias) {
      // Passing -1 for both bounds gives limit -1 in either constant: TABLE computes -1 + -1 + 1
      // and COLUMN maps start -1 straight to -1.
      String query = Objects.requireNonNull(QueryBuilder.of(myObject)).build(myObject, mySource, -1, -1);
      // Wraps the generated query in a count-all SELECT for the data source's version and DBMS.
      WrapInSelectTask task = DmlTaskKt.wrapInSelect(query, myProject)
        .countAll()
        .version(mySource.getVersion())
        .build(DbImplUtil.createBuilderForUIExec(getDbms(), mySource));

      return ((WrapInSelectResult)DmlUtilKt.dmlGenerator(getDbms()).generate(task)).getStatement();
    }
  }

  private enum QueryBuilder {
    TABLE {
      @Override
      boolean canBuild(@NotNull DasObject object) {return object instanceof DasTable;}

      @Override
      @NotNull
      String build(@NotNull DasObject object, @NotNull DasDataSource system, int start, int load) {
        // Selects all columns, including virtual ones, with no offset, so each call reads from the
        // first row. The limit reaches one row past the window: start 0 with load 100 gives limit
        // 101.
        SelectTask task = DmlTaskKt.allColumns(object)
          .withVirtualColumns(system)
          .version(system.getVersion())
          .limit(start + load + 1)
          .build(DbImplUtil.createBuilderForUIExec(system.getDbms(), object));
        return ((SelectGenerationResult)DmlUtilKt.dmlGenerator(system.getDbms()).generate(task)).getStatement();
      }
    },
    COLUMN {
      @Override
      boolean canBuild(@NotNull DasObject object) {return object instanceof DasColumn && object.getDasParent() instanceof DasTable;}

      @Override
      @NotNull
      String build(@NotNull DasObject object, @NotNull DasDataSource system, int start, int load) {
        // Non-null and a DasTable, as guaranteed by canBuild.
        DasTable table = Objects.requireNonNull((DasTable)object.getDasParent());
        // Selects only this column from its parent table.
        SelectTask task = new SelectTask.Companion.Builder(table)
          .version(system.getVersion())
          .columns(Collections.singletonList(new DasColumnRef((DasColumn)object)))
          .limit(start == -1 ? -1 : start + load + 1)
          .offset(0)
          .build(DbImplUtil.createBuilderForUIExec(system.getDbms(), table));

        return ((SelectGenerationResult)DmlUtilKt.dmlGenerator(system.getDbms()).generate(task)).getStatement();
      }
    };

    abstract boolean canBuild(@NotNull DasObject object);

    abstract @NotNull String build(@NotNull DasObject object, @NotNull DasDataSource system, int start, int load);

    @Nullable
    static QueryBuilder of(@NotNull DasObject object) {
      // Constants are tried in declaration order, so TABLE is checked before COLUMN and the first
      // match wins.
      for (QueryBuilder builder : values()) {
        if (builder.canBuild(object)) return builder;
      }

      return null;
    }
  }
}
