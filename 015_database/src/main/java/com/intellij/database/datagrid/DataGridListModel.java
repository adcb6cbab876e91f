// Stand-in for the data grid platform: the model of a grid over result-set rows (DataConsumer.Row) and columns.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.BiPredicate;

public class DataGridListModel extends GridListModelBase<GridRow, GridColumn> implements GridModelWithInjections {
  private final BiPredicate<Object, Object> myValuesEquality;

  public DataGridListModel(@NotNull BiPredicate<Object, Object> valuesEquality) {
    myValuesEquality = valuesEquality;
  }

  public DataGridListModel() {
    this(Objects::equals);
  }

  public boolean valuesEqual(@Nullable Object o1, @Nullable Object o2) {
    return myValuesEquality.test(o1, o2);
  }

  @Override
  public @Nullable Object getValueAt(@NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column) {
    GridRow r = getRow(row);
    GridColumn c = getColumn(column);
    return r == null || c == null ? null : c.getValue(r);
  }

  /** The cell gets the value (e.g. a LOB's whole value loaded later), in its row itself; the listeners are told. */
  @Override
  public void injectValue(@NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column, @Nullable Object value) {
    GridRow r = getRow(row);
    GridColumn c = getColumn(column);
    if (r == null || c == null) return;
    r.setValue(c.getColumnNumber(), value);
    notifyCellsUpdated(ModelIndexSet.forRows(this, row), ModelIndexSet.forColumns(this, column), null);
  }
}
