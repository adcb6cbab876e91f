// Stand-in for the data grid platform: the edits of a grid not yet submitted.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndexSet;
import org.jetbrains.annotations.NotNull;

public interface GridDataSupport {
  boolean hasPendingChanges();

  boolean hasUnparsedValues();

  boolean isSubmitImmediately();

  void revert(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns);

  void revertAll();
}
