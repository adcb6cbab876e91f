package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.diagnostic.DiagnosticMonitor;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;
import java.sql.Statement;

/** Plain statements: each run is given the statement's text. */
public final class SimpleSmartStatement extends SmartStatement<String> {
  SimpleSmartStatement(@NotNull DatabaseConnection connection, @NotNull Configuration configuration) {
    super(connection, configuration);
  }

  @Override
  protected @NotNull Statement create(@NotNull String data) throws SQLException {
    return myConnection.getRemoteConnection().getJdbcConnection().createStatement();
  }

  @Override
  protected boolean run(@NotNull Statement statement, @NotNull String data, @NotNull StandardExecutionMode mode) throws SQLException {
    DiagnosticMonitor.record(myConnection.getConnectionPoint().getDataSource().getUniqueId(), true, () -> "execute: " + data);
    return runText(statement, data, mode);
  }

  static boolean runText(@NotNull Statement statement, @NotNull String sql, @NotNull StandardExecutionMode mode) throws SQLException {
    if (mode == StandardExecutionMode.UPDATE) {
      statement.executeUpdate(sql);
      return false;
    }
    return statement.execute(sql);
  }

  /** One JDBC statement for many runs of texts (and batches of them). */
  public @NotNull ReusableSmartStatement<String> reuse() {
    return new ReusableSmartStatement<>(myConnection, myConfiguration) {
      @Override
      protected @NotNull Statement createShared() throws SQLException {
        return myConnection.getRemoteConnection().getJdbcConnection().createStatement();
      }

      @Override
      protected boolean run(@NotNull Statement statement, @NotNull String data, @NotNull StandardExecutionMode mode) throws SQLException {
        return runText(statement, data, mode);
      }

      @Override
      protected void addBatch(@NotNull Statement statement, @NotNull String data) throws SQLException {
        statement.addBatch(data);
      }
    };
  }
}
