package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.remote.jdbc.RemoteConnection;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** Where statements on a connection are made. */
public final class SmartStatements {
  private final DatabaseConnection myConnection;

  private SmartStatements(@NotNull DatabaseConnection connection) {
    myConnection = connection;
  }

  public static @NotNull SmartStatements poweredBy(@NotNull DatabaseConnection connection) {
    return new SmartStatements(connection);
  }

  /** The connection, as used by the part of the program (the sessions and the logs tell it). */
  public static @NotNull PurposedConnection purposed(@NotNull DatabaseConnection connection, @NotNull DatabaseDepartment department) {
    return new PurposedConnection(connection, department);
  }

  public @NotNull SimpleSmartStatement simple() {
    return simple(Configuration.sourced(SmartStatementSource.USER));
  }

  public @NotNull SimpleSmartStatement simple(@NotNull Configuration configuration) {
    return new SimpleSmartStatement(myConnection, configuration);
  }

  public @NotNull ParameterizedSmartStatement parameterized() {
    return parameterized(Configuration.sourced(SmartStatementSource.USER));
  }

  public @NotNull ParameterizedSmartStatement parameterized(@NotNull Configuration configuration) {
    return new ParameterizedSmartStatement(myConnection, configuration);
  }

  /** Calls (of procedures, or blocks with out parameters). */
  public @NotNull ParameterizedSmartStatement call(@NotNull Configuration configuration) {
    return parameterized(configuration);
  }

  /** A connection with the part of the program that uses it. */
  public static final class PurposedConnection implements DatabaseConnection {
    private final DatabaseConnection myDelegate;
    private final DatabaseDepartment myDepartment;

    PurposedConnection(@NotNull DatabaseConnection delegate, @NotNull DatabaseDepartment department) {
      myDelegate = delegate;
      myDepartment = department;
    }

    @Override
    public @NotNull Configuration getConfiguration() {
      return myDelegate.getConfiguration();
    }

    public @NotNull DatabaseDepartment getDepartment() {
      return myDepartment;
    }

    public @NotNull DatabaseConnection getDelegate() {
      return myDelegate;
    }

    @Override
    public @NotNull DatabaseConnectionPoint getConnectionPoint() {
      return myDelegate.getConnectionPoint();
    }

    @Override
    public @NotNull RemoteConnection getRemoteConnection() {
      return myDelegate.getRemoteConnection();
    }

    /** The connection stays with its owner: closing the purposed one does nothing. */
    @Override
    public void close() throws SQLException {
    }
  }
}
