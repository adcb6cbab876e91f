// Stand-in for the data grid platform: an editor that holds the data hookup of its grid.
package com.intellij.database.editor;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridRow;
import org.jetbrains.annotations.NotNull;

public interface DataHookupContainer {
  @NotNull GridDataHookUp<GridRow, GridColumn> getDataHookup();
}
