// Stand-in for the data grid platform: the helper of grids of database data (knows the DBMS and the table).
package com.intellij.database.datagrid;

import com.intellij.database.dump.DbGridHandler;
import com.intellij.database.dump.DumpHandler;
import com.intellij.database.dump.ExtractionHelper;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.run.actions.DumpSource;
import com.intellij.openapi.actionSystem.AnActionEvent;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public class DbGridHelper extends GridHelperImpl {
  private final Supplier<Dbms> myDbms;

  public DbGridHelper(@NotNull Supplier<Dbms> dbms) {
    myDbms = dbms;
  }

  public @NotNull Dbms getDbms() {
    return myDbms.get();
  }

  @Override
  public @Nullable DumpSource<?> createDumpSource(@NotNull DataGrid grid, @NotNull AnActionEvent e) {
    return new DumpSource.DataGridSource(grid);
  }

  @Override
  public @NotNull DumpHandler<?> createDumpHandler(@NotNull DumpSource<DataGrid> source, @NotNull ExtractionHelper manager,
                                                   @NotNull DataExtractorFactory factory, @NotNull ExtractionConfig config) {
    DataGrid grid = ((DumpSource.DataGridSource)source).getGrid();
    return new DbGridHandler(grid.getProject(), grid, source.getNameProvider(), manager, factory, config);
  }

  @Override
  public boolean isDatabaseHookUp(@NotNull CoreGrid<?, ?> grid) {
    return grid.getDataHookup() instanceof DataBusGridDataHookUp h && h.getDataSource() != null;
  }

  @Override
  public @Nullable String getTableName(@NotNull CoreGrid<?, ?> grid) {
    DasObject table = grid.getDataHookup() instanceof DataBusGridDataHookUp h ? h.getDatabaseTable() : null;
    return table == null ? null : table.getName();
  }

  /** The database grids' guards: read-only tables, connections and files, missing row identifiers, CSV previews... */
  @Override
  public @NotNull java.util.List<? extends com.intellij.database.run.ui.GridEditGuard> getEditGuards() {
    return java.util.List.of(com.intellij.database.run.ui.DbGridEditGuard.values());
  }
}
