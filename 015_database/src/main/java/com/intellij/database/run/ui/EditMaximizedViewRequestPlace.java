// Stand-in for the data grid platform: a request made from a cell's value viewer (the maximized value view of a grid).
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.CoreGrid;
import org.jetbrains.annotations.NotNull;

public class EditMaximizedViewRequestPlace extends DataGridRequestPlace {
  /** A request of the grid made by the viewer. */
  public EditMaximizedViewRequestPlace(@NotNull CoreGrid<?, ?> grid, @NotNull CellViewer viewer) {
    super(grid);
  }
}
