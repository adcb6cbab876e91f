/*
 * Wraps a fixed sequence of database tables as a dump source, naming each table through the table
 * name provider.
 */
package com.intellij.database.run.actions;

import com.intellij.database.psi.DbTable;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

public class DbTablesSource implements DumpSource<DbTable> {
  /**
   * Stored and returned as given, so the sequence is re-evaluated on each iteration.
   */
  private final JBIterable<DbTable> myTables;

  public DbTablesSource(JBIterable<DbTable> tables) {
    myTables = tables;
  }

  @Override
  public @NotNull JBIterable<DbTable> getSources() {
    return myTables;
  }

  @Override
  public @NotNull DbTablesSourceNameProvider getNameProvider() {
    return DbTablesSourceNameProvider.INSTANCE;
  }
}
