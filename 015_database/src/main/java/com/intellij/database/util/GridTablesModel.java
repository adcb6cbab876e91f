// Stand-in for the data grid platform: the tables the columns of a grid come from.
package com.intellij.database.util;

import com.intellij.database.model.DasTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GridTablesModel {
  private final List<DasTable> myTables;

  public GridTablesModel(@NotNull List<? extends DasTable> tables) {
    myTables = List.copyOf(tables);
  }

  public @NotNull List<DasTable> getTables() {
    return myTables;
  }

  public boolean hasSingleTable() {
    return myTables.size() == 1;
  }

  /** Whether the grid's rows are one table's (its edits go to that table), not a join of several. */
  public boolean isForSingleTable() {
    return hasSingleTable();
  }

  public @Nullable DasTable getFirstTable() {
    return myTables.isEmpty() ? null : myTables.get(0);
  }

  public boolean isTablesEmpty() {
    return myTables.isEmpty();
  }

  /** The grid's edits can't be written when a table's columns are unknown (its meta data holds none of them). */
  public boolean isNotEditable() {
    return getIsNotEditableReason() != null;
  }

  public @Nullable String getIsNotEditableReason() {
    for (DasTable table : myTables) {
      if (DasUtil.getColumns(table).isEmpty()) return "The columns of " + table.getName() + " are unknown";
    }
    return null;
  }
}
