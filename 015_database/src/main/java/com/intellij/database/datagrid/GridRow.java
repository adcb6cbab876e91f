// Stand-in for the data grid platform: a row of a result set (its number and the values by column number).
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridRow {
  /** 1-based number of the row in its result. */
  int getRowNum();

  /** The value of the column with this (0-based) column number, null past the row's end. */
  @Nullable Object getValue(int columnNum);

  int getSize();

  void setValue(int columnNum, @Nullable Object value);

  /** The row's 0-based index in its model. */
  static int toRealIdx(@NotNull GridRow row) {
    return row.getRowNum() - 1;
  }

  static @Nullable Object getValue(@Nullable GridRow row, int columnNum) {
    return row == null || columnNum < 0 || columnNum >= row.getSize() ? null : row.getValue(columnNum);
  }
}
