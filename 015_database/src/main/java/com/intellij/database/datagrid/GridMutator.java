// Stand-in for the data grid platform: changes the data of a grid (cells, rows).
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridMutator<Row, Column> {
  void mutate(@NotNull GridRequestSource source, @NotNull ModelIndexSet<Row> rows, @NotNull ModelIndexSet<Column> columns,
              @Nullable Object value, boolean allowImmediateUpdate);

  boolean hasPendingChanges();

  /** Sets each mutation's cell to its value. */
  default void mutate(@NotNull GridRequestSource source, @NotNull java.util.List<com.intellij.database.datagrid.mutating.CellMutation> mutations,
                      boolean allowImmediateUpdate) {
    for (com.intellij.database.datagrid.mutating.CellMutation m : mutations) {
      mutate(source, ModelIndexSet.of(m.row().asInteger()), ModelIndexSet.of(m.column().asInteger()), m.value(), allowImmediateUpdate);
    }
  }

  default boolean isUpdateImmediately() {
    return false;
  }

  void submit(@NotNull GridRequestSource source);

  void revert(@NotNull GridRequestSource source, @NotNull ModelIndexSet<Row> rows, @NotNull ModelIndexSet<Column> columns);

  /** A mutator that also adds and removes rows. */
  interface RowsMutator<Row, Column> extends GridMutator<Row, Column> {
    void deleteRows(@NotNull GridRequestSource source, @NotNull ModelIndexSet<Row> rows);

    void insertRows(@NotNull GridRequestSource source, int amount);
  }
}
