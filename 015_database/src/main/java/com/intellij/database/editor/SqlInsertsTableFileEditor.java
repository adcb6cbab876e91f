/*
 * Shows an SQL-inserts table fragment as an editable data grid. The base editor is built on the
 * fragment's original file, while the grid's data hook-up is obtained for the fragment itself with
 * this editor passed in. A header for the original file is added to the grid, and the editor's
 * data snapshot also publishes the grid's data.
 */
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.vfs.fragment.SqlTableDataFragmentFile;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class SqlInsertsTableFileEditor extends TableFileEditor {
  private final DataGrid myDataGrid;

  public SqlInsertsTableFileEditor(@NotNull Project project,
                                   @NotNull SqlTableDataFragmentFile file) {
    super(project, file.getOriginalFile());
    // The hook-up is fetched before createDataGrid because the grid is built from it.
    GridDataHookUp dataHookUp = (GridDataHookUp)DbGridDataHookUpUtil.getHookUp(project, file, this);
    myDataGrid = createDataGrid(dataHookUp);
    DataGridUtil.addGridHeaderComponent(myDataGrid, file.getOriginalFile());
  }

  @Override
  protected void uiDataSnapshot(@NotNull DataSink sink) {
    super.uiDataSnapshot(sink);
    // Base entries are written first, then the grid's entries are added to the same sink.
    DataGridUtil.uiDataSnapshot(sink, myDataGrid);
  }

  public @NotNull DataGrid getDataGrid() {
    return myDataGrid;
  }

  protected void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    DataGridUtil.configure(grid, appearance);
  }
}
