package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.sql.ResultSet;
import java.sql.SQLException;

/** The rows of a result of a statement. The driver runs in the program's own process, so this holds the JDBC result set itself. */
public final class RemoteResultSet implements AutoCloseable {
  private final ResultSet myResultSet;

  public RemoteResultSet(@NotNull ResultSet resultSet) {
    myResultSet = resultSet;
  }

  public @NotNull ResultSet getJdbcResultSet() {
    return myResultSet;
  }

  public boolean next() throws SQLException {
    return myResultSet.next();
  }

  @Override
  public void close() throws SQLException {
    myResultSet.close();
  }
}
