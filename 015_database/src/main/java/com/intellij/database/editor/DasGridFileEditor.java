/*
 * Opens a grid editor for a database element file. The constructor builds a data grid from the
 * file's family hook-up and attaches a header to it. Once the file's data source has finished
 * loading, it reloads the grid's current page on the UI thread. The single grid field feeds the
 * data snapshot, the getter and the hook-up cast.
 */
package com.intellij.database.editor;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.objects.DasGridDataHookUp;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.util.ModalityUiUtil;

import org.jetbrains.annotations.NotNull;

public class DasGridFileEditor extends TableFileEditor {
  private final DataGrid myDataGrid;

  public DasGridFileEditor(@NotNull Project project, final @NotNull DatabaseElementVirtualFileImpl file) {
    super(project, file);
    // The editor hands itself to the hook-up lookup, and the grid must exist before the header
    // call below attaches to it.
    myDataGrid = createDataGrid(DbGridDataHookUpUtil.getFamilyHookUp(project, file, this));

    DataGridUtil.addGridHeaderComponent(myDataGrid, file);


    String dsId = file.getDataSourceId();
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    LocalDataSource dataSource = storage.getDataSourceById(dsId);
    // If no data source is found for the file's id, no reload is scheduled at all.
    if (dataSource != null) {
      // onProcessed fires whether loading succeeded or failed. The reload is posted under the
      // default modality so it runs on the UI thread, with a request source that has a null
      // origin.
      storage.getLoadingPromise(dataSource)
        .onProcessed(o -> ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> getHookup().getLoader().reloadCurrentPage(new GridRequestSource(null))));
    }
  }

  @Override
  protected void uiDataSnapshot(@NotNull DataSink sink) {
    // Base entries go into the sink first, then the grid's own.
    super.uiDataSnapshot(sink);
    DataGridUtil.uiDataSnapshot(sink, myDataGrid);
  }

  @Override
  public @NotNull DataGrid getDataGrid() {
    return myDataGrid;
  }

  /**
   * The cast holds only if the family hook-up passed in the constructor is a DasGridDataHookUp;
   * otherwise it throws ClassCastException.
   */
  private @NotNull DasGridDataHookUp getHookup() {
    return (DasGridDataHookUp)myDataGrid.getDataHookup();
  }

  protected void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    DataGridUtil.configure(grid, appearance);
  }
}
