package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/** A statement's text with its parameters. */
public final class ParameterizedStatementData {
  public final @NotNull String sql;
  public final @NotNull StatementParameters parameters;
  public final boolean isCall;

  ParameterizedStatementData(@NotNull String sql, @NotNull StatementParameters parameters, boolean isCall) {
    this.sql = sql;
    this.parameters = parameters;
    this.isCall = isCall;
  }

  @Override
  public String toString() {
    return sql;
  }
}
