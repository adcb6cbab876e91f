package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement kept open for many runs (and batches); closing it closes the JDBC statement.
 *
 * @param <D> what a run is given: a text for plain statements, the parameters of each run for a prepared statement
 */
public abstract class ReusableSmartStatement<D> extends SmartStatement<D> implements AutoCloseable {
  private @Nullable Statement myStatement;

  protected ReusableSmartStatement(@NotNull DatabaseConnection connection, @NotNull Configuration configuration) {
    super(connection, configuration);
  }

  /** Makes the JDBC statement that all the runs use. */
  protected abstract @NotNull Statement createShared() throws SQLException;

  @Override
  protected final @NotNull Statement create(@NotNull D data) throws SQLException {
    return shared();
  }

  private @NotNull Statement shared() throws SQLException {
    if (myStatement == null) myStatement = createShared();
    return myStatement;
  }

  @Override
  protected boolean closesStatement() {
    return false;
  }

  /** Adds the data to the batch that {@link Noisy#executeBatch()} runs. */
  public void addBatch(@NotNull D data) throws SQLException {
    addBatch(shared(), data);
  }

  protected abstract void addBatch(@NotNull Statement statement, @NotNull D data) throws SQLException;

  @Override
  public @NotNull Noisy<D> noisy() {
    return new Noisy<>(this);
  }

  @Override
  public void close() throws SQLException {
    if (myStatement != null) myStatement.close();
    myStatement = null;
  }

  public static final class Noisy<D> extends SmartStatement.Noisy<D> {
    Noisy(@NotNull ReusableSmartStatement<D> statement) {
      super(statement);
    }

    /** Runs the statements added with {@link #addBatch}: one update count each. */
    public @NotNull ClosableResultsProducer executeBatch() throws SQLException {
      Statement statement = ((ReusableSmartStatement<D>)myStatement).shared();
      return new JdbcResultsProducer(statement, statement.executeBatch(), false);
    }
  }
}
