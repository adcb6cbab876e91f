/*
 * Exports the rows behind a data grid, deciding per grid whether to query again or to reuse what
 * is already loaded. getProducer and getOwner together pick the source: a grid showing one
 * complete page without truncated values is served from its loaded model, otherwise the grid's
 * data-bus hookup supplies the producer. createDumpRequest builds a DumpRequest whose row callback
 * adds to myRowsCount, and the sub-query and result-set indexes are taken from the grid through
 * DataGridUtil.
 */
package com.intellij.database.dump;

import com.intellij.database.datagrid.DataBusGridDataHookUp;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DbIdentityDataProducer;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.run.actions.DumpSourceNameProvider;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.util.Out;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbGridHandler extends GridHandler {

  public DbGridHandler(@NotNull Project project,
                       @NotNull DataGrid target,
                       @NotNull DumpSourceNameProvider<DataGrid> nameProvider,
                       @NotNull ExtractionHelper manager,
                       @NotNull DataExtractorFactory factory,
                       @NotNull ExtractionConfig config) {
    super(project, target, nameProvider, manager, factory, config);
  }

  @Override
  protected @NotNull GridDataRequest createDumpRequest(GridDataRequest.@NotNull GridDataRequestOwner owner,
                                                       @NotNull DataExtractor extractor,
                                                       @NotNull Out out,
                                                       @Nullable String name,
                                                       @NotNull DumpHandlerParameters dumpParameters) {
    // The sub-query and result-set indexes come from the parameters; the other constraint values
    // match those used by DatabaseViewHandler.
    DataRequest.Constraints constraints =
      DataRequest.newConstraints(0, -1, 0, dumpParameters.subQueryIndex, dumpParameters.resultSetIndex, Integer.MAX_VALUE);
    return new DumpRequest((DataRequest.Owner)owner, dumpParameters.queryText, constraints, dumpParameters.selectedColumns, extractor,
                           Objects.requireNonNull(out), name, myConfig, size -> myRowsCount += size);
  }

  @Override
  protected int getSubQueryIndex(@NotNull DataGrid source) {
    // Delegates to DataGridUtil, so the dump uses the same sub-query and result-set indexes it
    // reports for the grid.
    return DataGridUtil.getSubQueryIndex(source);
  }

  @Override
  protected int getResultSetIndex(@NotNull DataGrid source) {
    return DataGridUtil.getResultSetIndex(source);
  }

  @Override
  protected @Nullable String getProducerName() {
    // Only the first grid is used, and requireNonNull throws when there are no sources.
    DataGrid item = mySources.first();
    VirtualFile file = GridUtil.getVirtualFile(Objects.requireNonNull(item));
    // A grid backed by a file is named after that file, e.g. report.csv; otherwise DataGridUtil
    // supplies a result-set name.
    return file != null ? file.getName() : DataGridUtil.getResultSetName(myProject, Objects.requireNonNull(item));
  }

  @Override
  protected @Nullable DataProducer getProducer(@NotNull DataGrid grid, int subQueryIndex, int resultSetIndex) {
    // When the page is not both first and last, or truncated values are present, the bus producer
    // is returned, or null if the grid has no data-bus hookup.
    GridPagingModel<GridRow, GridColumn> pageModel = grid.getDataHookup().getPageModel();
    DataBusGridDataHookUp hookUp = DataGridUtil.getDataBusHookUp(grid);
    // The loaded rows are copied into a new ArrayList, so the identity producer keeps its own list
    // apart from the model's.
    GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATABASE_DATA);
    // a single complete page without truncated values is dumped from the loaded rows instead of querying again
    return pageModel.isFirstPage() && pageModel.isLastPage() && !hasTruncatedData(model.getColumns(), model.getRows())
           ? new DbIdentityDataProducer(new DataConsumer.Composite(), model.getColumns(), new ArrayList<>(model.getRows()), subQueryIndex,
                                        resultSetIndex)
           : (hookUp != null ? hookUp.getMessageBus().getDataProducer() : null);
  }

  @Override
  protected @NotNull DataRequest.Owner getOwner(@NotNull DataGrid grid) {
    GridPagingModel<GridRow, GridColumn> pageModel = grid.getDataHookup().getPageModel();
    // A fresh owner is made for a single-page grid or one without a data-bus hookup; otherwise the
    // hookup owns the request, which follows the page test in getProducer but without its
    // truncation check.
    DataRequest.Owner owner =
      (pageModel.isFirstPage() && pageModel.isLastPage()) || DataGridUtil.getDataBusHookUp(grid) == null
      ? DataRequest.newOwner()
      : DataGridUtil.getDataBusHookUp(grid);
    return owner;
  }
}
