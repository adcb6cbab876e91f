// Stand-in for the data grid platform: the base of the file editors that show their file's rows in a data grid (a family's
// objects, the rows of a text fragment): the grid made over the editor's hook-up and configured by the editor.
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class TableFileEditor extends TableEditorBase {
  private final VirtualFile myFile;
  private JComponent myComponent;

  protected TableFileEditor(@NotNull Project project, @NotNull VirtualFile file) {
    super(project);
    myFile = file;
  }

  /**
   * The grid of the hook-up, with the grid's popup actions, configured by {@link #configure}; it lives as long as the editor. The
   * hook-up loads its first page.
   */
  protected @NotNull DataGrid createDataGrid(@NotNull GridDataHookUp<GridRow, GridColumn> hookUp) {
    DataGrid grid = GridUtil.createDataGrid(getProject(), hookUp, DataGridUtil.getGridDatabasePopupActions(), this::configure);
    Disposer.register(this, grid);
    hookUp.getLoader().reloadCurrentPage(new GridRequestSource(null));
    return grid;
  }

  protected abstract void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance);

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public @NotNull JComponent getComponent() {
    if (myComponent == null) myComponent = UiDataProvider.wrapComponent(getDataGrid().getPanel(), this::uiDataSnapshot);
    return myComponent;
  }
}
