/*
 * Exports a JDBC console's result grid through the DumpHandler hooks. The extractor config is
 * built from the DBMS and version of the console's data source. The dump request uses the query
 * text and indices from the dump parameters and adds each reported size to myRowsCount. The
 * request runs on the console's own data producer. Hooks that take a source give fixed answers:
 * index 1, and null for the selected columns and the producer name.
 */
package com.intellij.database.dump;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.DbExtractorConfig;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractorConfig;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.run.actions.ConsoleSourceNameProvider;
import com.intellij.database.util.Out;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

/**
 * For dumping console result grid
 */
public class ConsoleHandler extends DumpHandler<String> {
  /**
   * Supplies the data source for the DBMS, version and name, and the message bus whose data
   * producer runs the export.
   */
  private final @NotNull JdbcConsole myConsole;

  public ConsoleHandler(@NotNull Project project,
                        @NotNull JBIterable<String> target,
                        @NotNull JdbcConsole console,
                        @NotNull ExtractionHelper manager,
                        @NotNull DataExtractorFactory factory,
                        @NotNull ExtractionConfig config) {
    // The console's display name and ConsoleSourceNameProvider.INSTANCE are passed to the base
    // handler along with the other arguments.
    super(project, target, ConsoleSourceNameProvider.INSTANCE, manager, console.getDisplayName(), factory, config);
    myConsole = console;
  }

  @Override
  protected @NotNull ExtractorConfig createExtractorConfig(@NotNull String source, @Nullable Project project) {
    // The version and the DBMS both come from the console's data source, and the formatter is
    // built for that same DBMS; the `source` argument is not used.
    Version version = getDatabaseSystem().getVersion();
    Dbms dbms = getDbms();
    return new DbExtractorConfig(project, getDbms(), new DbObjectFormatter(dbms), null, version);
  }

  @Override
  protected @NotNull GridDataRequest createDumpRequest(GridDataRequest.@NotNull GridDataRequestOwner owner,
                                                       @NotNull DataExtractor extractor,
                                                       @NotNull Out out,
                                                       @Nullable String name,
                                                       @NotNull DumpHandlerParameters dumpParameters) {
    // The sub-query and result-set indices come from dumpParameters, and the other constraint
    // arguments are fixed values.
    DataRequest.Constraints constraints = DataRequest.newConstraints(
      0, -1, 0, dumpParameters.subQueryIndex, dumpParameters.resultSetIndex, Integer.MAX_VALUE);
    // The owner is cast to DataRequest.Owner, and requireNonNull makes a null `out` fail here. The
    // callback adds each reported size to myRowsCount, so repeated calls accumulate the total.
    return new DumpRequest((DataRequest.Owner)owner, dumpParameters.queryText, constraints,
                           dumpParameters.selectedColumns, extractor, Objects.requireNonNull(out), name, myConfig, size -> myRowsCount += size.intValue());
  }

  private @NotNull Dbms getDbms() {
    return myConsole.getDataSource().getDbms();
  }

  @Override
  protected int getSubQueryIndex(@NotNull String source) {
    return 1;
  }

  @Override
  protected int getResultSetIndex(@NotNull String source) {
    return 1;
  }

  @Override
  protected @Nullable ModelIndexSet<GridColumn> getSelectedColumns(@NotNull String source) {
    return null;
  }

  @Override
  protected @NlsSafe @Nullable String getDatabaseSystemName() {
    return getDatabaseSystem().getName();
  }

  private @NotNull DasDataSource getDatabaseSystem() {
    return myConsole.getDataSource();
  }

  @Override
  protected @Nullable String getProducerName() {
    return null;
  }

  @Override
  protected @Nullable String getSourceName(int count) {
    return DatabaseBundle.message("export.query.result", count);
  }

  @Override
  protected @Nullable AsyncPromise<Void> run(@NotNull String source,
                                             @NotNull DataExtractor extractor,
                                             @NotNull Out out,
                                             @NotNull DumpHandlerParameters dumpParameters) {
    // Runs on the console's own data producer.
    return newSimpleRunner(myConsole.getMessageBus().getDataProducer(), myConsole, out, dumpParameters)
      .fun(extractor).getPromise();
  }
}
