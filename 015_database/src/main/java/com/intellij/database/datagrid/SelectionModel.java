// Stand-in for the data grid platform: the selected rows and columns of a grid.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public interface SelectionModel<Row, Column> {
  @NotNull ModelIndexSet<Row> getSelectedRows();

  @NotNull ModelIndexSet<Column> getSelectedColumns();

  @NotNull ModelIndex<Row> getLeadSelectionRow();

  @NotNull ModelIndex<Column> getLeadSelectionColumn();

  /** The first selected row (the lead one when none is selected). */
  default @NotNull ModelIndex<Row> getSelectedRow() {
    ModelIndexSet<Row> rows = getSelectedRows();
    return rows.isEmpty() ? getLeadSelectionRow() : rows.first();
  }

  /** The first selected column (the lead one when none is selected). */
  default @NotNull ModelIndex<Column> getSelectedColumn() {
    ModelIndexSet<Column> columns = getSelectedColumns();
    return columns.isEmpty() ? getLeadSelectionColumn() : columns.first();
  }

  default boolean isSelected(@NotNull ModelIndex<Row> row, @NotNull ModelIndex<Column> column) {
    return getSelectedRows().contains(row) && getSelectedColumns().contains(column);
  }

  int getSelectedRowCount();

  int getSelectedColumnCount();

  boolean isSelectionEmpty();

  void setRowSelection(@NotNull ModelIndexSet<Row> rows, boolean scroll);

  void setColumnSelection(@NotNull ModelIndexSet<Column> columns, boolean scroll);

  void setSelection(@NotNull ModelIndexSet<Row> rows, @NotNull ModelIndexSet<Column> columns);

  void selectWholeRow();

  /** Selects every row in the selected columns. */
  void selectWholeColumn();

  void clearSelection();
}
