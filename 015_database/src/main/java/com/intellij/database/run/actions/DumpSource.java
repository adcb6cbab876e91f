package com.intellij.database.run.actions;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** What an export dumps: its sources (tables, a console's queries, a grid), each read and written on its own. */
public interface DumpSource<T> {
  @NotNull JBIterable<T> getSources();

  @NotNull DumpSourceNameProvider<T> getNameProvider();

  /** How many sources there are. */
  default int estimateSize() {
    return getSources().size();
  }

  static int getSize(@NotNull DumpSource<?> source) {
    return source.estimateSize();
  }

  /** The rows of a grid. */
  final class DataGridSource implements DumpSource<DataGrid> {
    private final DataGrid myGrid;

    public DataGridSource(@NotNull DataGrid grid) {
      myGrid = grid;
    }

    public @NotNull DataGrid getGrid() {
      return myGrid;
    }

    @Override
    public @NotNull JBIterable<DataGrid> getSources() {
      return JBIterable.of(myGrid);
    }

    @Override
    public @NotNull DumpSourceNameProvider<DataGrid> getNameProvider() {
      return DumpSourceNameProvider.DataGridSourceNameProvider.INSTANCE;
    }
  }
}
