// Stand-in for the data grid platform: the rows and columns a grid shows.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public interface GridModel<Row, Column> {
  @Nullable Column getColumn(@NotNull ModelIndex<Column> column);

  @Nullable Row getRow(@NotNull ModelIndex<Row> row);

  @NotNull List<Column> getColumns();

  /** The columns an extraction of the columns given goes over: all of the model's (the extractor writes those given). */
  default @NotNull List<Column> getAllColumnsForExtraction(int @NotNull ... columns) {
    return getColumns();
  }

  @NotNull List<Row> getRows();

  default @NotNull List<Column> getColumns(@NotNull ModelIndexSet<Column> columns) {
    List<Column> result = new ArrayList<>();
    for (ModelIndex<Column> i : columns.asIterable()) {
      Column c = getColumn(i);
      if (c != null) result.add(c);
    }
    return result;
  }

  default @NotNull List<Row> getRows(@NotNull ModelIndexSet<Row> rows) {
    List<Row> result = new ArrayList<>();
    for (ModelIndex<Row> i : rows.asIterable()) {
      Row r = getRow(i);
      if (r != null) result.add(r);
    }
    return result;
  }

  @Nullable Object getValueAt(@NotNull ModelIndex<Row> row, @NotNull ModelIndex<Column> column);

  int getRowCount();

  int getColumnCount();

  default @NotNull ModelIndexSet<Row> getRowIndices() {
    int[] indices = new int[getRowCount()];
    for (int i = 0; i < indices.length; i++) indices[i] = i;
    return ModelIndexSet.of(indices);
  }

  default @NotNull ModelIndexSet<Column> getColumnIndices() {
    int[] indices = new int[getColumnCount()];
    for (int i = 0; i < indices.length; i++) indices[i] = i;
    return ModelIndexSet.of(indices);
  }

  default boolean isValidRowIdx(@NotNull ModelIndex<Row> row) {
    return row.asInteger() >= 0 && row.asInteger() < getRowCount();
  }

  default boolean isValidColumnIdx(@NotNull ModelIndex<Column> column) {
    return column.asInteger() >= 0 && column.asInteger() < getColumnCount();
  }

  default boolean isUpdatingNow() {
    return false;
  }

  void addListener(@NotNull Listener<Row, Column> listener, @NotNull com.intellij.openapi.Disposable disposable);

  interface Listener<Row, Column> extends EventListener {
    default void columnsAdded(@NotNull ModelIndexSet<Column> columns) {}

    default void columnsRemoved(@NotNull ModelIndexSet<Column> columns) {}

    default void rowsAdded(@NotNull ModelIndexSet<Row> rows) {}

    default void rowsRemoved(@NotNull ModelIndexSet<Row> rows) {}

    default void cellsUpdated(@NotNull ModelIndexSet<Row> rows, @NotNull ModelIndexSet<Column> columns, @Nullable GridRequestSource.RequestPlace place) {}
  }
}
