// Stand-in for the data grid platform: a column with the value a query compares it with.
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnQueryData {
  private final ColumnDescriptor myColumn;
  private final Object myObject;

  public ColumnQueryData(@NotNull ColumnDescriptor column, @Nullable Object object) {
    myColumn = column;
    myObject = object;
  }

  public @NotNull ColumnDescriptor getColumn() {
    return myColumn;
  }

  public @Nullable Object getObject() {
    return myObject;
  }
}
