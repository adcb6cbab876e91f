// Stand-in for the data grid platform: a request made by a grid.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridRequestSource;
import org.jetbrains.annotations.NotNull;

public class DataGridRequestPlace implements GridRequestSource.RequestPlace {
  private final CoreGrid<?, ?> myGrid;

  public DataGridRequestPlace(@NotNull CoreGrid<?, ?> grid) {
    myGrid = grid;
  }

  public @NotNull CoreGrid<?, ?> getGrid() {
    return myGrid;
  }
}
