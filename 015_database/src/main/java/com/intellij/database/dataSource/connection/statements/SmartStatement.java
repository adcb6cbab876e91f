package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statements of one kind on a connection: each run makes a JDBC statement, runs the data (a text, or a text with its
 * parameters) and gives its results. {@link #noisy()} gives the results; {@link #barren()} only tells of a failure.
 *
 * @param <D> what a run is given
 */
public abstract class SmartStatement<D> {
  private static final Logger LOG = Logger.getInstance(SmartStatement.class);

  protected final DatabaseConnection myConnection;
  protected final Configuration myConfiguration;
  private volatile @Nullable Statement myRunning;

  protected SmartStatement(@NotNull DatabaseConnection connection, @NotNull Configuration configuration) {
    myConnection = connection;
    myConfiguration = configuration;
  }

  public @NotNull DatabaseConnection getConnection() {
    return myConnection;
  }

  public @NotNull Configuration getConfiguration() {
    return myConfiguration;
  }

  /** Makes the JDBC statement of the data. */
  protected abstract @NotNull Statement create(@NotNull D data) throws SQLException;

  /** Runs the data on the statement; true when the first result is a row set. */
  protected abstract boolean run(@NotNull Statement statement, @NotNull D data, @NotNull StandardExecutionMode mode) throws SQLException;

  /** Whether the statement is closed with the results (false for a statement kept for more runs). */
  protected boolean closesStatement() {
    return true;
  }

  protected @NotNull ClosableResultsProducer executeStatement(@NotNull D data, @NotNull StandardExecutionMode mode) throws SQLException {
    Statement statement = create(data);
    if (myConfiguration.getMaxRows() > 0) statement.setMaxRows(myConfiguration.getMaxRows());
    myRunning = statement;
    myConnection.getAuditService().statement(data.toString());
    try {
      boolean isResultSet = run(statement, data, mode);
      return new JdbcResultsProducer(statement, isResultSet, closesStatement());
    }
    catch (SQLException | RuntimeException e) {
      if (closesStatement()) statement.close();
      throw e;
    }
    finally {
      myRunning = null;
    }
  }

  /** Stops the statement that runs now, if any. */
  public void cancel() {
    Statement statement = myRunning;
    if (statement == null) return;
    try {
      statement.cancel();
    }
    catch (SQLException e) {
      LOG.debug(e);
    }
  }

  /** Runs that give their results. */
  public @NotNull Noisy<D> noisy() {
    return new Noisy<>(this);
  }

  /** Runs whose results are not wanted: only a failure is told (thrown). */
  public @NotNull Barren<D> barren() {
    return new Barren<>(this, false);
  }

  public static class Noisy<D> {
    protected final SmartStatement<D> myStatement;

    Noisy(@NotNull SmartStatement<D> statement) {
      myStatement = statement;
    }

    public @NotNull ClosableResultsProducer execute(@NotNull D data, @NotNull StandardExecutionMode mode) throws SQLException {
      return myStatement.executeStatement(data, mode);
    }

    public @NotNull ClosableResultsProducer execute(@NotNull D data) throws SQLException {
      return execute(data, StandardExecutionMode.GENERIC);
    }
  }

  public static class Barren<D> {
    private final SmartStatement<D> myStatement;
    private final boolean myQuiet;

    Barren(@NotNull SmartStatement<D> statement, boolean quiet) {
      myStatement = statement;
      myQuiet = quiet;
    }

    /** The same runs, but a failure is only logged. */
    public @NotNull Barren<D> quiet() {
      return new Barren<>(myStatement, true);
    }

    public void execute(@NotNull D data) throws SQLException {
      execute(data, StandardExecutionMode.GENERIC);
    }

    public void execute(@NotNull D data, @NotNull StandardExecutionMode mode) throws SQLException {
      try (ClosableResultsProducer results = myStatement.executeStatement(data, mode)) {
        ((JdbcResultsProducer)results).drain();
      }
      catch (SQLException e) {
        if (!myQuiet) throw e;
        LOG.info("Statement failed: " + data, e);
      }
    }

    public void cancel() {
      myStatement.cancel();
    }
  }
}
