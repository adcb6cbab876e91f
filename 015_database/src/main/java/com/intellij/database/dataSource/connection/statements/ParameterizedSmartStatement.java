package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import org.jetbrains.annotations.NotNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** Prepared statements (or calls): each run is given the text with the values of its placeholders. */
public final class ParameterizedSmartStatement extends SmartStatement<ParameterizedStatementData> {
  ParameterizedSmartStatement(@NotNull DatabaseConnection connection, @NotNull Configuration configuration) {
    super(connection, configuration);
  }

  @Override
  protected @NotNull Statement create(@NotNull ParameterizedStatementData data) throws SQLException {
    return prepare(myConnection, data);
  }

  static @NotNull PreparedStatement prepare(@NotNull DatabaseConnection connection, @NotNull ParameterizedStatementData data) throws SQLException {
    Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
    return data.isCall ? jdbc.prepareCall(data.sql) : jdbc.prepareStatement(data.sql);
  }

  @Override
  protected boolean run(@NotNull Statement statement, @NotNull ParameterizedStatementData data, @NotNull StandardExecutionMode mode)
    throws SQLException {
    PreparedStatement prepared = (PreparedStatement)statement;
    data.parameters.bind(prepared);
    return prepared.execute();
  }

  /** Runs the statement; a failure is the left value. The results are to be closed. */
  public @NotNull Either<StagedException, ClosableResultsProducer> execute(@NotNull ParameterizedStatementData data,
                                                                          @NotNull StandardExecutionMode mode) {
    try {
      return Either.right(super.executeStatement(data, mode));
    }
    catch (SQLException e) {
      return Either.left(new StagedException(StagedException.Stage.EXECUTE, e));
    }
  }

  /** Runs the statement and makes a value of its results; a failure is the left value. */
  public <T> @NotNull Either<StagedException, T> execute(@NotNull ParameterizedStatementData data, @NotNull StandardExecutionMode mode,
                                                         @NotNull StandardResultsProcessors.ResultsTransformer<T> transformer) {
    ClosableResultsProducer results;
    try {
      results = super.executeStatement(data, mode);
    }
    catch (SQLException e) {
      return Either.left(new StagedException(StagedException.Stage.EXECUTE, e));
    }
    try (results) {
      return Either.right(transformer.transform(results));
    }
    catch (SQLException e) {
      return Either.left(new StagedException(StagedException.Stage.FETCH, e));
    }
  }

  /** One prepared statement of the data for many runs; each run is given the values of its placeholders. */
  public @NotNull ReusableSmartStatement<StatementParameters> reuse(@NotNull ParameterizedStatementData data) {
    return new ReusableSmartStatement<>(myConnection, myConfiguration) {
      @Override
      protected @NotNull Statement createShared() throws SQLException {
        PreparedStatement statement = prepare(myConnection, data);
        data.parameters.bind(statement);
        return statement;
      }

      @Override
      protected boolean run(@NotNull Statement statement, @NotNull StatementParameters parameters, @NotNull StandardExecutionMode mode)
        throws SQLException {
        PreparedStatement prepared = (PreparedStatement)statement;
        if (!parameters.getValues().isEmpty()) parameters.bind(prepared);
        return prepared.execute();
      }

      @Override
      protected void addBatch(@NotNull Statement statement, @NotNull StatementParameters parameters) throws SQLException {
        PreparedStatement prepared = (PreparedStatement)statement;
        parameters.bind(prepared);
        prepared.addBatch();
      }
    };
  }
}
