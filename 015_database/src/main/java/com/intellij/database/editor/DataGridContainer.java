// Stand-in for the data grid platform: an editor that shows a data grid.
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataGrid;
import org.jetbrains.annotations.NotNull;

public interface DataGridContainer {
  @NotNull DataGrid getDataGrid();
}
