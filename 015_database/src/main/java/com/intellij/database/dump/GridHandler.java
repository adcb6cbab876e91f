// Stand-in for the data grid platform: dumps the rows of a grid: read by its producer (the grid's data bus, or its loaded rows) as its owner.
package com.intellij.database.dump;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.DbExtractorConfig;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractorConfig;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.actions.DumpSourceNameProvider;
import com.intellij.database.util.Out;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

import java.util.List;
import java.util.Objects;

/** Dumps the data of a grid. */
public abstract class GridHandler extends DumpHandler<DataGrid> {
  protected GridHandler(@NotNull Project project, @NotNull DataGrid target, @NotNull DumpSourceNameProvider<DataGrid> nameProvider,
                        @NotNull ExtractionHelper manager, @NotNull DataExtractorFactory factory, @NotNull ExtractionConfig config) {
    super(project, JBIterable.of(target), nameProvider, manager, Objects.requireNonNullElse(nameProvider.getName(target), "result"), factory, config);
  }

  /**
   * Whether a value of the rows was loaded cut short (so the rows don't stand for the whole result). The grid here loads
   * every value whole, so none is.
   */
  public static boolean hasTruncatedData(@NotNull List<? extends GridColumn> columns, @NotNull List<? extends GridRow> rows) {
    return false;
  }

  /** Reads the grid's rows: null when nothing can. */
  protected abstract @Nullable DataProducer getProducer(@NotNull DataGrid grid, int subQueryIndex, int resultSetIndex);

  protected abstract @NotNull DataRequest.Owner getOwner(@NotNull DataGrid grid);

  @Override
  protected @NotNull ExtractorConfig createExtractorConfig(@NotNull DataGrid source, @Nullable Project project) {
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem(source);
    return new DbExtractorConfig(project, DataGridUtilCore.getDbms(source), DbObjectFormatter.get(source), DataGridUtilCore.getDatabaseTable(source),
                                 dataSource == null ? null : dataSource.getVersion());
  }

  @Override
  protected @Nullable ModelIndexSet<GridColumn> getSelectedColumns(@NotNull DataGrid source) {
    return null;
  }

  @Override
  protected @Nullable String getSourceName(int count) {
    return null;
  }

  @Override
  protected @Nullable AsyncPromise<Void> run(@NotNull DataGrid source, @NotNull DataExtractor extractor, @NotNull Out out,
                                             @NotNull DumpHandlerParameters dumpParameters) {
    DataProducer producer = getProducer(source, dumpParameters.subQueryIndex, dumpParameters.resultSetIndex);
    if (producer == null) throw new IllegalStateException("the grid's rows can't be read");
    return newSimpleRunner(producer, getOwner(source), out, dumpParameters).fun(extractor).getPromise();
  }
}
