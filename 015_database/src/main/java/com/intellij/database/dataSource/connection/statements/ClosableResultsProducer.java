package com.intellij.database.dataSource.connection.statements;

import com.intellij.openapi.diagnostic.Logger;

import java.sql.SQLException;

/** Results that hold the statement they come from: closing them closes it (unless it is kept for reuse). */
public interface ClosableResultsProducer extends ResultsProducer, AutoCloseable {
  /** Like {@link #advance()}, but a failure ends the results instead of being thrown. */
  default boolean advanceSafe() {
    try {
      return advance();
    }
    catch (SQLException e) {
      Logger.getInstance(ClosableResultsProducer.class).warn(e);
      return false;
    }
  }

  @Override
  void close();
}
