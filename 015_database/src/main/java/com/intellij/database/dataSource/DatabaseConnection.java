package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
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

  /** What the connection was opened with. */
  @NotNull Configuration getConfiguration();

  @Override
  void close() throws SQLException;

  /** What a connection was opened with: the project it was opened for (the default project when none was named). */
  interface Configuration {
    @NotNull Project getProject();
  }
}
