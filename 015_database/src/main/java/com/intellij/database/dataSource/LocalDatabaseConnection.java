package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.sql.Statement;

/** A JDBC connection of the program's own process. */
final class LocalDatabaseConnection implements InterruptibleDatabaseConnection {
  private final DatabaseConnectionPoint myPoint;
  private final RemoteConnection myConnection;
  private final Configuration myConfiguration;
  private volatile @Nullable Statement myRunning;

  LocalDatabaseConnection(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @NotNull RemoteConnection connection) {
    myPoint = point;
    myConnection = connection;
    myConfiguration = () -> project;
  }

  @Override
  public @NotNull Configuration getConfiguration() {
    return myConfiguration;
  }

  @Override
  public @NotNull DatabaseConnectionPoint getConnectionPoint() {
    return myPoint;
  }

  @Override
  public @NotNull RemoteConnection getRemoteConnection() {
    return myConnection;
  }

  /** Tells which statement runs now, so that {@link #interrupt()} can cancel it; null when it ended. */
  void setRunning(@Nullable Statement statement) {
    myRunning = statement;
  }

  @Override
  public void interrupt() throws SQLException {
    Statement statement = myRunning;
    if (statement != null) statement.cancel();
  }

  @Override
  public void close() throws SQLException {
    myConnection.close();
    DatabaseConnectionManager.getInstance().closed(this);
  }

  @Override
  public String toString() {
    return "connection to " + myPoint.getName();
  }
}
