// Stand-in for the data grid platform: the editors of cells by the JDBC type of their column.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;

import java.sql.Types;

public final class GridCellEditorFactories implements GridCellEditorFactoryProvider {
  private static final GridCellEditorFactories INSTANCE = new GridCellEditorFactories();

  public static @NotNull GridCellEditorFactories getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getEditorKind(@NotNull GridColumn column) {
    return switch (column.getType()) {
      case Types.BOOLEAN, Types.BIT -> "boolean";
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.NUMERIC, Types.REAL, Types.FLOAT, Types.DOUBLE -> "number";
      case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP_WITH_TIMEZONE -> "date";
      case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "binary";
      default -> "text";
    };
  }
}
