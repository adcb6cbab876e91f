// Stand-in for the data grid platform: turns the values a JDBC driver gives (LOBs, arrays, XML) into values the grid and
// its formatters hold; other values stay as they are.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.util.List;

public interface ObjectNormalizer {
  @Nullable Object objectToObject(@Nullable Object value, @NotNull GridColumn column);

  /** Normalizes the rows' values of the columns, in place. */
  static void convertRows(@NotNull ObjectNormalizer normalizer, @NotNull List<? extends GridRow> rows, @NotNull List<? extends GridColumn> columns) {
    for (GridRow row : rows) {
      for (GridColumn column : columns) {
        int i = column.getColumnNumber();
        if (i < 0 || i >= row.getSize()) continue;
        row.setValue(i, normalizer.objectToObject(row.getValue(i), column));
      }
    }
  }

  /** The JDBC values read while the result set is open: LOBs as strings or bytes, arrays as Java arrays, XML as text. */
  ObjectNormalizer JDBC = (value, column) -> {
    try {
      if (value instanceof java.sql.Clob clob) return clob.getSubString(1, (int)Math.min(Integer.MAX_VALUE, clob.length()));
      if (value instanceof java.sql.Blob blob) return blob.getBytes(1, (int)Math.min(Integer.MAX_VALUE, blob.length()));
      if (value instanceof java.sql.SQLXML xml) return xml.getString();
      if (value instanceof java.sql.Array array) return array.getArray();
    }
    catch (SQLException e) {
      return value;
    }
    return value;
  };
}
