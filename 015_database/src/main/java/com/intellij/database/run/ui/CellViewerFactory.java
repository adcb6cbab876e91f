// Stand-in for the data grid platform: makes the viewers of a kind of cell; of the registered factories, the one most suitable to a
// cell gives its viewer.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public interface CellViewerFactory {
  ExtensionPointName<CellViewerFactory> EP_NAME = ExtensionPointName.create("com.intellij.database.datagrid.cellViewerFactory");

  @NotNull CellViewer createViewer(@NotNull DataGrid grid);

  @NotNull Suitability getSuitability(@NotNull GridCellRequest<GridRow, GridColumn> request);
}
