// Stand-in for the SQL language plugin: the type of a result of a query: its columns (names and types).
package com.intellij.sql.psi;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SqlTableType {
  /** A column of the result: its name and its type. */
  public record Column(@NotNull String name, @NotNull DataType type) {
  }

  private final List<Column> myColumns;
  private final String myDescription;

  public SqlTableType(@NotNull List<Column> columns, @NotNull String description) {
    myColumns = List.copyOf(columns);
    myDescription = description;
  }

  public int getColumnCount() {
    return myColumns.size();
  }

  public @NotNull String getColumnName(int i) {
    return myColumns.get(i).name();
  }

  public @NotNull DataType getColumnType(int i) {
    return myColumns.get(i).type();
  }

  public @NotNull String getDescription() {
    return myDescription;
  }

  /** The type of the only column (a query of one value). */
  public @NotNull DataType toDataType() {
    return myColumns.size() == 1 ? myColumns.get(0).type() : DataType.UNKNOWN;
  }
}
