// Stand-in for the data grid platform: the renderer factories of a grid, in order.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GridCellRendererFactories {
  private static final Key<GridCellRendererFactories> KEY = Key.create("GridCellRendererFactories");

  private final List<GridCellRendererFactory> myFactories;

  public GridCellRendererFactories(@NotNull List<GridCellRendererFactory> factories) {
    myFactories = List.copyOf(factories);
  }

  public static @Nullable GridCellRendererFactories get(@NotNull CoreGrid<?, ?> grid) {
    return grid.getUserData(KEY);
  }

  public static void set(@NotNull CoreGrid<?, ?> grid, @NotNull GridCellRendererFactories factories) {
    grid.putUserData(KEY, factories);
  }

  public @Nullable GridCellRendererFactory getFactoryForColumn(@NotNull GridColumn column, @NotNull Object value) {
    for (GridCellRendererFactory f : myFactories) if (f.supports(column, value)) return f;
    return null;
  }

  public @NotNull List<GridCellRendererFactory> getFactories() {
    return myFactories;
  }
}
