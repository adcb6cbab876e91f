// Stand-in for the data grid platform: a row of a query's result told by the values of its columns (the row's condition).
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class RowQueryData {
  private final List<ColumnQueryData> myData;
  private final String myQuery;

  public RowQueryData(@NotNull List<ColumnQueryData> data, int @NotNull [] modelIndices, @NotNull String query) {
    myData = data;
    myQuery = query;
  }

  public @NotNull List<ColumnQueryData> getData() {
    return myData;
  }

  /** The query whose row this is. */
  public @NotNull String getQuery() {
    return myQuery;
  }
}
