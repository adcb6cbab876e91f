// Stand-in for the data grid platform: the type of the values of a column in a DBMS (its SQL name and logical type).
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.LogicalType;
import org.jetbrains.annotations.NotNull;

public interface Domain {
  /** The SQL type name with its size (VARCHAR(255)). */
  @NotNull String name();

  /** The SQL type name alone (VARCHAR). */
  @NotNull String simpleName();

  @NotNull LogicalType getLogicType();

  /** A domain of a type name and logical type. */
  record Simple(@NotNull String name, @NotNull String simpleName, @NotNull LogicalType getLogicType) implements Domain {
  }
}
