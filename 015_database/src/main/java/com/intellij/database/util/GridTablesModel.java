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
}
