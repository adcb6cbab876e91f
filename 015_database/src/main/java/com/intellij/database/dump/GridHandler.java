package com.intellij.database.dump;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** Dumps the data of a grid. */
public class GridHandler {
  /**
   * Whether a value of the rows was loaded cut short (so the rows don't stand for the whole result). The grid here loads
   * every value whole, so none is.
   */
  public static boolean hasTruncatedData(@NotNull List<? extends GridColumn> columns, @NotNull List<? extends GridRow> rows) {
    return false;
  }
}
