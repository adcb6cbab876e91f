// Stand-in for the data grid platform: a grid model over lists of rows and columns.
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class GridListModelBase<Row, Column> implements GridModel<Row, Column> {
  protected final List<Column> myColumns = new ArrayList<>();
  protected final List<Row> myRows = new ArrayList<>();
  private final List<Listener<Row, Column>> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Override
  public @Nullable Column getColumn(@NotNull ModelIndex<Column> column) {
    int i = column.asInteger();
    return i >= 0 && i < myColumns.size() ? myColumns.get(i) : null;
  }

  @Override
  public @Nullable Row getRow(@NotNull ModelIndex<Row> row) {
    int i = row.asInteger();
    return i >= 0 && i < myRows.size() ? myRows.get(i) : null;
  }

  @Override
  public @NotNull List<Column> getColumns() {
    return new ArrayList<>(myColumns);
  }

  @Override
  public @NotNull List<Row> getRows() {
    return new ArrayList<>(myRows);
  }

  @Override
  public int getRowCount() {
    return myRows.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.size();
  }

  public void setColumns(@NotNull List<? extends Column> columns) {
    ModelIndexSet<Column> removed = getColumnIndices();
    myColumns.clear();
    myRows.clear();
    for (Listener<Row, Column> l : myListeners) l.columnsRemoved(removed);
    myColumns.addAll(columns);
    for (Listener<Row, Column> l : myListeners) l.columnsAdded(getColumnIndices());
  }

  public void addRows(@NotNull List<? extends Row> rows) {
    int from = myRows.size();
    myRows.addAll(rows);
    int[] added = new int[rows.size()];
    for (int i = 0; i < added.length; i++) added[i] = from + i;
    for (Listener<Row, Column> l : myListeners) l.rowsAdded(ModelIndexSet.of(added));
  }

  public void addRow(@NotNull Row row) {
    addRows(List.of(row));
  }

  /** Removes the rows (the same objects) from the model. */
  public void removeRows(@NotNull List<? extends Row> rows) {
    if (rows.isEmpty()) return;
    List<Integer> removed = new ArrayList<>();
    for (int i = 0; i < myRows.size(); i++) {
      Row row = myRows.get(i);
      if (rows.stream().anyMatch(r -> r == row)) removed.add(i);
    }
    myRows.removeIf(row -> rows.stream().anyMatch(r -> r == row));
    for (Listener<Row, Column> l : myListeners) l.rowsRemoved(ModelIndexSet.of(removed.stream().mapToInt(Integer::intValue).toArray()));
  }

  /** Tells the listeners that the cells' values were changed (in the rows themselves). */
  public void notifyCellsUpdated(@NotNull ModelIndexSet<Row> rows, @NotNull ModelIndexSet<Column> columns,
                                 @Nullable GridRequestSource.RequestPlace place) {
    for (Listener<Row, Column> l : myListeners) l.cellsUpdated(rows, columns, place);
  }

  public void clear() {
    ModelIndexSet<Row> removed = getRowIndices();
    myRows.clear();
    for (Listener<Row, Column> l : myListeners) l.rowsRemoved(removed);
  }

  @Override
  public void addListener(@NotNull Listener<Row, Column> listener, @NotNull Disposable disposable) {
    myListeners.add(listener);
    Disposer.register(disposable, () -> myListeners.remove(listener));
  }
}
