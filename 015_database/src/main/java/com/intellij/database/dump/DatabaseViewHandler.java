/*
 * Exports the data of one or more database tables through the shared dump machinery of
 * DumpHandler, with each table as its own source. For a table, run builds a function through
 * newEngineRunner, applies it to the extractor and returns the promise of the resulting request.
 * That function opens a data-export session on the table's data source, builds a DumpRequest
 * through createDumpRequest and submits it to the session's data producer. Rows reported back are
 * counted into myRowsCount, and the session client is disposed once the request is processed.
 */
package com.intellij.database.dump;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.ObjectNormalizerProvider;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.DbExtractorConfig;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractorConfig;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.run.actions.DbTablesSourceNameProvider;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.Out;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.NotNullFunction;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

public class DatabaseViewHandler extends DumpHandler<DbTable> {

  public DatabaseViewHandler(@NotNull Project project,
                             @NotNull JBIterable<DbTable> target,
                             @NotNull ExtractionHelper manager,
                             @NotNull ExtractionConfig config,
                             @NotNull DataExtractorFactory factory) {
    super(project, target, DbTablesSourceNameProvider.INSTANCE, manager, getName(target), factory, config);
  }

  /**
   * Names the export after the table when the iterable holds exactly one element, e.g. a single
   * table named orders gives orders, while two or more tables give the literal tables; the
   * single-table branch requires a non-null first element.
   */
  private static @NotNull String getName(@NotNull JBIterable<DbTable> target) {
    return target.skip(1).isEmpty() ? Objects.requireNonNull(target.first()).getName() : "tables";
  }

  @Override
  protected @NotNull ExtractorConfig createExtractorConfig(@NotNull DbTable source,
                                                           @Nullable Project project) {
    // A formatter supplied by the base class wins; otherwise a DbObjectFormatter for the table's
    // own Dbms is created.
    ObjectFormatter formatter = getFormatter(source);
    DasDataSource system = getDatabaseSystem();
    // The version is left null whenever the exported tables do not all share one data source,
    // because getDatabaseSystem then returns null.
    Version version = system == null ? null : system.getVersion();
    Dbms dbms = source.getDataSource().getDbms();
    return new DbExtractorConfig(project, dbms, formatter != null ? formatter : new DbObjectFormatter(dbms), source, version);
  }

  @Override
  protected int getSubQueryIndex(@NotNull DbTable source) {
    // Table exports are not tied to any grid, so the sub-query and result-set indexes are fixed at
    // 1 for every table.
    return 1;
  }

  @Override
  protected int getResultSetIndex(@NotNull DbTable source) {
    return 1;
  }

  @Override
  protected @Nullable ModelIndexSet<GridColumn> getSelectedColumns(@NotNull DbTable source) {
    // Null is returned for every table, so no column subset is passed down for table exports.
    return null;
  }

  @Override
  protected @Nullable AsyncPromise<Void> run(@NotNull DbTable source,
                                             @NotNull DataExtractor extractor,
                                             @NotNull Out out,
                                             @NotNull DumpHandlerParameters dumpParameters) {
    // The function from newEngineRunner submits its request as soon as it is applied, so the
    // promise returned here already belongs to a submitted request.
    return newEngineRunner(source, out, dumpParameters).fun(extractor).getPromise();
  }

  protected @NlsSafe @Nullable String getDatabaseSystemName() {
    DasDataSource system = getDatabaseSystem();
    return system != null ? system.getName() : null;
  }

  private @Nullable DasDataSource getDatabaseSystem() {
    // Data sources are deduplicated so that several tables from one source count once; three
    // tables from one source give one element, while tables from two sources give two elements and
    // a null result.
    JBIterable<DbDataSource> uniqueSources = mySources.transform(element -> ((DbElement)element).getDataSource()).unique();
    // Expects at least one source: with none, the first element is null and requireNonNull throws.
    return uniqueSources.skip(1).isEmpty() ? Objects.requireNonNull(uniqueSources.first()) : null;
  }

  @Override
  protected @Nullable String getProducerName() {
    // The producer name is the table's own name only when there is a single source; a multi-table
    // export gets null.
    return isSingleSource() ? Objects.requireNonNull(mySources.first()).getName() : null;
  }

  @Override
  protected @Nullable String getSourceName(int count) {
    // The table count is passed as the argument of the export.table bundle message.
    return DatabaseBundle.message("export.table", count);
  }

  @NotNull NotNullFunction<DataExtractor, GridDataRequest> newEngineRunner(@NotNull DbTable table,
                                                                           @NotNull Out out,
                                                                           @NotNull DumpHandlerParameters dumpParameters) {
    NotNullFunction<DataExtractor, GridDataRequest> dataExtractorGridDataRequestNotNullFunction = (DataExtractor extractorArg) -> {
      // The session lookup happens inside the function, so no session is opened until the function
      // is applied to an extractor.
      final LocalDataSource dataSource = DbImplUtilCore.getLocalDataSource(table.getDataSource());
      // The search path comes from the namespace reported for switching to this table, and is
      // handed to the session facade together with the DATA_EXPORT department.
      DasNamespace namespace = DbImplUtilCore.getSearchPathObjectForSwitch(table);
      SearchPath searchPath = ObjectPaths.searchPathOf(namespace);
      DatabaseSessionManager.Facade facade =
        DatabaseSessionManager.getFacade(myProject, dataSource, null, searchPath, false, null, DGDepartment.DATA_EXPORT);
      DatabaseSessionClient client = facade.client();

      GridDataRequest request = createDumpRequest(client, extractorArg, out, table.getName(), dumpParameters);
      // The disposal hook is registered before the request is submitted, and onProcessed runs on
      // both success and failure, so the client is released however the export ends.
      request.getPromise().onProcessed(v -> Disposer.dispose(client));

      // Submitting to the session's data producer starts the query, and results then arrive
      // through the request's callbacks.
      client.getMessageBus().getDataProducer().processRequest(request);
      return request;
    };
    return dataExtractorGridDataRequestNotNullFunction;
  }

  @Override
  protected @NotNull GridDataRequest createDumpRequest(GridDataRequest.@NotNull GridDataRequestOwner owner,
                                                       DataExtractor extractor,
                                                       @NotNull Out out, @Nullable String name,
                                                       @NotNull DumpHandlerParameters dumpParameters) {
    ObjectNormalizerProvider.getCache();
    DataRequest.Constraints constraints =
      DataRequest.newConstraints(0, -1, 0, dumpParameters.subQueryIndex, dumpParameters.resultSetIndex, Integer.MAX_VALUE);
    return new DumpRequest((DataRequest.Owner)owner, dumpParameters.queryText, constraints, dumpParameters.selectedColumns, extractor,
                           Objects.requireNonNull(out), name, myConfig, size -> myRowsCount += size) {};
  }
}
