// Stand-in for the data grid platform: helpers of grid columns and rows that need no UI.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.Nullable;

public class GridUtilCore {
  protected GridUtilCore() {
  }

  /** The message of an error to show: its own, else its class's name. */
  public static @org.jetbrains.annotations.NotNull String getMessage(@org.jetbrains.annotations.NotNull Throwable error) {
    return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
  }

  /** The column is the row id of its table (ROWID of Oracle), not data. */
  public static boolean isRowId(@Nullable ColumnDescriptor column) {
    return column != null && column.getAttributes().contains(ColumnDescriptor.Attribute.ROW_ID);
  }

  public static boolean isHidden(@Nullable ColumnDescriptor column) {
    return column != null && column.getAttributes().contains(ColumnDescriptor.Attribute.HIDDEN);
  }

  /** The index of the model's column of that name (compared ignoring case unless asked), or index -1 when there is none. */
  public static <Row> @org.jetbrains.annotations.NotNull ModelIndex<GridColumn> findColumn(@org.jetbrains.annotations.NotNull GridModel<Row, GridColumn> model,
                                                                                     @org.jetbrains.annotations.NotNull String name, boolean caseSensitive) {
    java.util.List<GridColumn> columns = model.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      String n = columns.get(i).getName();
      if (caseSensitive ? n.equals(name) : n.equalsIgnoreCase(name)) return ModelIndex.of(i);
    }
    return ModelIndex.of(-1);
  }
}
