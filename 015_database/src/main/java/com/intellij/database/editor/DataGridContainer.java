// Stand-in for the data grid platform: an editor that shows a data grid.
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.ResultView;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataGridContainer {
  @NotNull DataGrid getDataGrid();

  /** The view the grid's rows are shown in. */
  default @Nullable ResultView getPrimaryDataView() {
    return getDataGrid().getResultView();
  }

  /** The file the container shows, if any. */
  default @Nullable VirtualFile getResultViewFile() {
    return this instanceof FileEditor editor ? editor.getFile() : null;
  }

  /** Whether the grid has loaded and shows rows; the events waiting on the event thread run first. */
  default boolean awaitDataLoaded() {
    UIUtil.dispatchAllInvocationEvents();
    return !getDataGrid().getPanel().getComponent().isLoading() &&
           getDataGrid().getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getRowCount() > 0;
  }
}
