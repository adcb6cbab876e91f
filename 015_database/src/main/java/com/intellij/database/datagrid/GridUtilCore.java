// Stand-in for the data grid platform: helpers of grid columns and rows that need no UI.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.Nullable;

public class GridUtilCore {
  protected GridUtilCore() {
  }

  /** The column is the row id of its table (ROWID of Oracle), not data. */
  public static boolean isRowId(@Nullable ColumnDescriptor column) {
    return column != null && column.getAttributes().contains(ColumnDescriptor.Attribute.ROW_ID);
  }

  public static boolean isHidden(@Nullable ColumnDescriptor column) {
    return column != null && column.getAttributes().contains(ColumnDescriptor.Attribute.HIDDEN);
  }
}
