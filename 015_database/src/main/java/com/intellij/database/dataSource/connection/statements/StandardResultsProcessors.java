package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.remote.jdbc.RemoteResultSet;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** The processors most statements need. */
public final class StandardResultsProcessors {
  private StandardResultsProcessors() {
  }

  /** The update count of the result; for a row set, the given value. */
  public static @NotNull ResultsProcessor<Long> updateCount(long forRows) {
    return new ResultsProcessor<>() {
      @Override
      public Long processResultSet(@NotNull RemoteResultSet resultSet) {
        return forRows;
      }

      @Override
      public Long processUpdateCount(long count) {
        return count;
      }
    };
  }

  /** The update count of the result; -1 for a row set. */
  public static final ResultsProcessor<Long> UPDATE_COUNT = updateCount(-1);

  /** The sum of the first column of the rows; 0 for an update count. */
  public static final ResultsProcessor<Integer> SUM = new ResultsProcessor<>() {
    @Override
    public Integer processResultSet(@NotNull RemoteResultSet resultSet) throws SQLException {
      int sum = 0;
      while (resultSet.next()) sum += resultSet.getJdbcResultSet().getInt(1);
      return sum;
    }

    @Override
    public Integer processUpdateCount(long count) {
      return 0;
    }
  };

  /**
   * A transformer of a statement's rows by the function: the function is given the first row set (or each one, with the
   * last value kept, when {@code eachResult} is set).
   */
  public static <T> @NotNull ResultsTransformer<T> throwableResultsTransformer(@NotNull RowsFunction<? extends T> function,
                                                                               boolean eachResult) {
    return producer -> {
      T value = null;
      while (producer.advance()) {
        RemoteResultSet[] rows = {null};
        producer.processCurrent(new ResultsProcessor<Void>() {
          @Override
          public Void processResultSet(@NotNull RemoteResultSet resultSet) {
            rows[0] = resultSet;
            return null;
          }

          @Override
          public Void processUpdateCount(long count) {
            return null;
          }
        });
        if (rows[0] == null) continue;
        value = function.apply(rows[0]);
        if (!eachResult) break;
      }
      return value;
    };
  }

  /** Makes a value of the rows of a result. */
  @FunctionalInterface
  public interface RowsFunction<T> {
    T apply(@NotNull RemoteResultSet resultSet) throws SQLException;
  }

  /** Makes a value of all the results of a statement. */
  @FunctionalInterface
  public interface ResultsTransformer<T> {
    T transform(@NotNull ResultsProducer producer) throws SQLException;
  }
}
