/*
 * Names each table by its own name and builds a SELECT of all its columns for its database and
 * version.
 */
package com.intellij.database.run.actions;

import com.intellij.database.Dbms;
import com.intellij.database.psi.DbTable;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.SelectGenerationResult;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.util.DbImplUtilCore;

import org.jetbrains.annotations.NotNull;

public final class DbTablesSourceNameProvider implements DumpSourceNameProvider<DbTable> {
  public static final DbTablesSourceNameProvider INSTANCE = new DbTablesSourceNameProvider();

  private DbTablesSourceNameProvider() {
  }

  @Override
  public @NotNull String getName(@NotNull DbTable source) {
    return source.getName();
  }

  @Override
  public @NotNull String getQueryText(@NotNull DbTable source) {
    Dbms dbms = source.getDataSource().getDbms();
    // Builds a select-all-columns task for the table's data source version, using a builder set up
    // for UI execution on that database.
    SelectTask task = DmlTaskKt.allColumns(source)
      .version(source.getDataSource().getVersion())
      .build(DbImplUtilCore.createBuilderForUIExec(dbms, source));
    // Relies on the generator returning a SelectGenerationResult for a select task; the cast fails
    // otherwise.
    return ((SelectGenerationResult)DmlUtilKt.dmlGenerator(dbms).generate(task)).getStatement();
  }
}
