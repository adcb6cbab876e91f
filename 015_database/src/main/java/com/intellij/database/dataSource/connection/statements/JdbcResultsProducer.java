package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** The results of a JDBC statement that ran: its row sets and update counts, in the order the driver gives them. */
final class JdbcResultsProducer implements ClosableResultsProducer {
  private static final Logger LOG = Logger.getInstance(JdbcResultsProducer.class);

  private final Statement myStatement;
  private final boolean myCloseStatement;
  private final long @Nullable [] myBatchCounts;
  private boolean myFirstIsResultSet;
  private boolean myStarted;
  private int myBatchIndex = -1;
  private @Nullable RemoteResultSet myCurrentRows;
  private long myCurrentCount = -1;

  /** Results of {@code statement.execute()}, which returned {@code firstIsResultSet}. */
  JdbcResultsProducer(@NotNull Statement statement, boolean firstIsResultSet, boolean closeStatement) {
    myStatement = statement;
    myFirstIsResultSet = firstIsResultSet;
    myCloseStatement = closeStatement;
    myBatchCounts = null;
  }

  /** Results of a batch: one update count per statement of it. */
  JdbcResultsProducer(@NotNull Statement statement, int @NotNull [] batchCounts, boolean closeStatement) {
    myStatement = statement;
    myCloseStatement = closeStatement;
    myBatchCounts = new long[batchCounts.length];
    for (int i = 0; i < batchCounts.length; i++) myBatchCounts[i] = batchCounts[i];
  }

  @Override
  public boolean advance() throws SQLException {
    closeCurrentRows();
    if (myBatchCounts != null) {
      if (++myBatchIndex >= myBatchCounts.length) return false;
      myCurrentCount = myBatchCounts[myBatchIndex];
      return true;
    }
    boolean isResultSet;
    if (!myStarted) {
      myStarted = true;
      isResultSet = myFirstIsResultSet;
    }
    else {
      isResultSet = myStatement.getMoreResults();
    }
    if (isResultSet) {
      ResultSet rs = myStatement.getResultSet();
      myCurrentRows = rs == null ? null : new RemoteResultSet(rs);
      myCurrentCount = -1;
      return true;
    }
    myCurrentCount = myStatement.getUpdateCount();
    return myCurrentCount != -1;
  }

  @Override
  public <T> T processCurrent(@NotNull ResultsProcessor<T> processor) {
    try {
      return myCurrentRows != null ? processor.processResultSet(myCurrentRows) : processor.processUpdateCount(myCurrentCount);
    }
    catch (SQLException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public @Nullable Object getParameterValue(int index) throws SQLException {
    if (!(myStatement instanceof CallableStatement call)) throw new SQLException("Not a call: no out parameters");
    return call.getObject(index);
  }

  /** Goes through the remaining results, so that the driver reports a failure of a later statement of a script. */
  void drain() throws SQLException {
    while (advance()) {
      if (myCurrentRows != null) closeCurrentRows();
    }
  }

  private void closeCurrentRows() {
    if (myCurrentRows == null) return;
    try {
      myCurrentRows.close();
    }
    catch (SQLException e) {
      LOG.debug(e);
    }
    myCurrentRows = null;
  }

  @Override
  public void close() {
    closeCurrentRows();
    if (!myCloseStatement) return;
    try {
      myStatement.close();
    }
    catch (SQLException e) {
      LOG.debug(e);
    }
  }
}
