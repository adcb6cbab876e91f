// Stand-in for the data grid platform: what a grid of database data shows (its data source, table, columns, DBMS).
package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterMode;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataGridUtilCore {
  /** How many rows of a table are read for its preview ("DISABLED" for all). */
  public static final Key<String> TABLE_SAMPLING_SIZE_KEY = Key.create("DataGridUtilCore.TABLE_SAMPLING_SIZE");

  private DataGridUtilCore() {
  }

  private static @Nullable DataBusGridDataHookUp hookUp(@Nullable CoreGrid<?, ?> grid) {
    return GridUtil.getHookUp(grid, DataBusGridDataHookUp.class);
  }

  public static @Nullable DasObject getDatabaseTable(@Nullable CoreGrid<?, ?> grid) {
    DataBusGridDataHookUp hookUp = hookUp(grid);
    return hookUp == null ? null : hookUp.getDatabaseTable();
  }

  public static @Nullable DbDataSource getDatabaseSystem(@Nullable CoreGrid<?, ?> grid) {
    DataBusGridDataHookUp hookUp = hookUp(grid);
    if (hookUp == null) return null;
    try {
      return hookUp.getDataSource();
    }
    catch (IllegalStateException e) {
      return null;
    }
  }

  public static @NotNull Dbms getDbms(@Nullable CoreGrid<?, ?> grid) {
    DataBusGridDataHookUp hookUp = hookUp(grid);
    return hookUp == null ? Dbms.UNKNOWN : hookUp.getDbms();
  }

  public static @Nullable DasColumn getDatabaseColumn(@Nullable CoreGrid<?, ?> grid, @Nullable GridColumn column) {
    DataBusGridDataHookUp hookUp = hookUp(grid);
    return hookUp == null ? null : hookUp.getDatabaseColumn(column);
  }

  /** The sampling percentage a grid's table is read with: the grid's own choice, else the settings'; null when sampling is off. */
  public static @Nullable String getTableSamplingSize(@NotNull CoreGrid<?, ?> grid) {
    String size = grid.getUserData(TABLE_SAMPLING_SIZE_KEY);
    if (size == null) size = com.intellij.database.settings.DatabaseSettings.getSettings().getTableSamplingSize();
    return "DISABLED".equals(size) ? null : size;
  }

  public static @NotNull String formatValue(@NotNull GridColumn column, @NotNull ObjectFormatter formatter, @NotNull Dbms dbms, @Nullable Object value) {
    String s = formatter.objectToString(value, column, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.SQL_SCRIPT));
    return s == null ? "NULL" : s;
  }
}
