// Stand-in for the data grid platform: the component that shows a grid's cells (a table).
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ResultView {
  @NotNull JComponent getComponent();

  /** Scrolls so that the row with this (1-based) number is shown first. */
  void showFirstCell(int rowNumOnCurrentPage);

  void defaultBackgroundChanged();

  boolean isTransposed();

  void setTransposed(boolean transposed);

  boolean isEditing();

  boolean stopEditing();

  void cancelEditing();

  void columnsAdded(@NotNull ModelIndexSet<GridColumn> columns);

  void columnAttributesUpdated();

  /** The rows a search (or the grid's own rule) hides changed: shows them again accordingly. */
  default void searchSessionUpdated() {
  }
}
