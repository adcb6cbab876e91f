// Stand-in for the data grid platform: how a dumped source is read: its query, the result of it, the columns written.
package com.intellij.database.dump;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.ModelIndexSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DumpHandlerParameters {
  public final @NotNull String queryText;
  public final int subQueryIndex;
  public final int resultSetIndex;
  public final @Nullable ModelIndexSet<GridColumn> selectedColumns;

  public DumpHandlerParameters(@NotNull String queryText, int subQueryIndex, int resultSetIndex, @Nullable ModelIndexSet<GridColumn> selectedColumns) {
    this.queryText = queryText;
    this.subQueryIndex = subQueryIndex;
    this.resultSetIndex = resultSetIndex;
    this.selectedColumns = selectedColumns;
  }
}
