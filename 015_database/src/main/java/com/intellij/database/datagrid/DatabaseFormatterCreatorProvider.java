/*
 * Supplies database-aware formatter creators to grids and import targets. A grid qualifies when
 * its DBMS is known, and an import target only when it is a DatabaseFormatterCreatorTarget.
 * createCache routes its lookups through one DbmsCache keyed by DBMS, whereas create builds a new
 * creator on every call.
 */
package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import com.intellij.database.dbimport.DatabaseFormatterCreatorTarget;
import com.intellij.database.extractors.DatabaseFormatterCreator;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

public final class DatabaseFormatterCreatorProvider implements FormatterCreatorProvider {
  @Override
  public boolean isApplicable(@NotNull CoreGrid<GridRow, GridColumn> grid) {
    return DataGridUtilCore.getDbms(grid) != Dbms.UNKNOWN;
  }

  @Override
  public boolean isApplicable(@NotNull FormatterCreatorTarget importTarget) {
    return importTarget instanceof DatabaseFormatterCreatorTarget;
  }

  @Override
  public @NotNull Function<@NotNull CoreGrid<GridRow, GridColumn>, @NotNull FormatterCreator> createCache() {
    // The cache is created once per createCache call, and the returned function looks up each
    // grid's DBMS in it.
    DbmsCache<DatabaseFormatterCreator> cache = new DbmsCache<>(dbms -> new DatabaseFormatterCreator(dbms));
    return grid -> cache.get(DataGridUtilCore.getDbms(grid));
  }

  @Override
  public @NotNull FormatterCreator create(@NotNull FormatterCreatorTarget importTarget) {
    // A non-database target, or one without a table, falls back to Dbms.UNKNOWN rather than
    // failing.
    BasicTable table = importTarget instanceof DatabaseFormatterCreatorTarget
                       ? ((DatabaseFormatterCreatorTarget)importTarget).getTarget()
                       : null;
    Dbms dbms = table == null
                ? Dbms.UNKNOWN
                : DbImplUtilCore.getDbms(table);
    return new DatabaseFormatterCreator(dbms);
  }
}
