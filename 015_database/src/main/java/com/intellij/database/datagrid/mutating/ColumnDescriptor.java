// Stand-in for the data grid platform: what a result column is (name, number, JDBC type, attributes).
package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public interface ColumnDescriptor {
  enum Attribute { HIDDEN, ROW_ID, COMPUTED, AUTO_GENERATED, HIGHLIGHTED, NON_EDITABLE }

  @NotNull String getName();

  /** 0-based number of the column in its row. */
  int getColumnNumber();

  /** A java.sql.Types constant. */
  int getType();

  @Nullable String getTypeName();

  @NotNull Set<Attribute> getAttributes();
}
