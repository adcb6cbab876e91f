// Stand-in for the data grid platform: a mutator that also changes the types of columns.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public interface TypesMutator<Row, Column, Type> extends GridMutator<Row, Column> {
  void setType(@NotNull ModelIndex<Column> column, @NotNull Type type);

  @NotNull Type getType(@NotNull ModelIndex<Column> column);
}
