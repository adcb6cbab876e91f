package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.RemoteConnection;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** A connection {@link DatabaseConnectionManager} opened; closing it releases the JDBC connection. */
public final class DatabaseConnection implements DatabaseConnectionCore, AutoCloseable {
  private final DatabaseConnectionPoint myPoint;
  private final RemoteConnection myConnection;

  DatabaseConnection(@NotNull DatabaseConnectionPoint point, @NotNull RemoteConnection connection) {
    myPoint = point;
    myConnection = connection;
  }

  @Override
  public @NotNull DatabaseConnectionPoint getConnectionPoint() {
    return myPoint;
  }

  @Override
  public @NotNull RemoteConnection getRemoteConnection() {
    return myConnection;
  }

  @Override
  public void close() throws SQLException {
    myConnection.close();
    DatabaseConnectionManager.getInstance().closed(this);
  }
}
