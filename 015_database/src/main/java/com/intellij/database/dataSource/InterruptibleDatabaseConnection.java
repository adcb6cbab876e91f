package com.intellij.database.dataSource;

import java.sql.SQLException;

/** A connection whose running statement can be stopped from another thread. */
public interface InterruptibleDatabaseConnection extends DatabaseConnection {
  /** Stops what runs on the connection now (the statement fails with the server's cancellation error). */
  void interrupt() throws SQLException;
}
