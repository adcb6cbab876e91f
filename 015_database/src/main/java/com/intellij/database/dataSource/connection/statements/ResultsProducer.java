package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;

/** The results of a run statement, one after another: row sets and update counts; and the out parameters of a call. */
public interface ResultsProducer {
  /** Goes to the next result; false when there is none. The first call goes to the first result. */
  boolean advance() throws SQLException;

  /** The current result, made into a value by the processor; a failure of the driver while it reads comes as an unchecked exception. */
  <T> T processCurrent(@NotNull ResultsProcessor<T> processor);

  /** The value of an out parameter of a call (1-based), after it ran. */
  @Nullable Object getParameterValue(int index) throws SQLException;

  /** A result that stands for a value of another result's cell (a cursor or a nested table in a column). */
  interface ReferenceInfo {
    @NotNull String getColumnName();

    /** Whether the referenced rows replace the cell (true) or are shown beside it. */
    boolean isUnwrapping();
  }
}
