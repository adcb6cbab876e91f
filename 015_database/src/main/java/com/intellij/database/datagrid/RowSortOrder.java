// Stand-in for the data grid platform: a column of a sort order and its direction.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public final class RowSortOrder<T> {
  public enum Type { ASC, DESC, UNSORTED }

  private final T myColumn;
  private final Type myType;

  public RowSortOrder(@NotNull T column, @NotNull Type type) {
    myColumn = column;
    myType = type;
  }

  public static <T> @NotNull RowSortOrder<T> asc(@NotNull T column) {
    return new RowSortOrder<>(column, Type.ASC);
  }

  public static <T> @NotNull RowSortOrder<T> desc(@NotNull T column) {
    return new RowSortOrder<>(column, Type.DESC);
  }

  public @NotNull T getColumn() {
    return myColumn;
  }

  public @NotNull Type getType() {
    return myType;
  }
}
