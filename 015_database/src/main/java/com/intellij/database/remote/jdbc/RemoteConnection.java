package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/** A JDBC connection of a data source. The driver runs in the program's own process, so this holds the connection itself. */
public final class RemoteConnection {
  private final Connection myConnection;

  public RemoteConnection(@NotNull Connection connection) {
    myConnection = connection;
  }

  public @NotNull Connection getJdbcConnection() {
    return myConnection;
  }

  public @NotNull DatabaseMetaData getMetaData() throws SQLException {
    return myConnection.getMetaData();
  }

  /** The warnings the server sent on this connection so far, each with its successors split off. */
  public @NotNull List<SQLWarning> getAllWarnings() throws SQLException {
    List<SQLWarning> result = new ArrayList<>();
    for (SQLWarning w = myConnection.getWarnings(); w != null; w = w.getNextWarning()) result.add(w);
    return result;
  }

  public boolean isClosed() throws SQLException {
    return myConnection.isClosed();
  }

  public void close() throws SQLException {
    myConnection.close();
  }
}
