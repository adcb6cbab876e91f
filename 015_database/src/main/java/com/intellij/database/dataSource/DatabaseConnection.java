package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/** A connection {@link DatabaseConnectionManager} opened; closing it releases the JDBC connection. */
public interface DatabaseConnection extends DatabaseConnectionCore, AutoCloseable {
  /** What the driver tells of the server and of itself. */
  default @NotNull DatabaseMetaData getRemoteMetaData() throws SQLException {
    return getRemoteConnection().getMetaData();
  }

  /** The log of what is done on the connection. */
  default @NotNull com.intellij.database.dataSource.connection.audit.DatabaseGlobalAuditService.ConnectionAudit getAuditService() {
    return com.intellij.database.dataSource.connection.audit.DatabaseGlobalAuditService.of(this);
  }

  @Override
  void close() throws SQLException;
}
