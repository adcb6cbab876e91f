package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.remote.jdbc.RemoteResultSet;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** Makes a value of one result of a statement: of its rows, or of its update count. */
public interface ResultsProcessor<T> {
  T processResultSet(@NotNull RemoteResultSet resultSet) throws SQLException;

  T processUpdateCount(long count);
}
