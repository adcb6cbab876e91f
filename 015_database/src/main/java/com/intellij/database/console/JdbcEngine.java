package com.intellij.database.console;

import com.intellij.database.DataBus;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.DatabaseSessionStateListener;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.connection.statements.ClosableResultsProducer;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.ResultsProcessor;
import com.intellij.database.dataSource.connection.statements.ResultsProducer;
import com.intellij.database.dataSource.connection.statements.SimpleSmartStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatementSource;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.ConsoleDataRequestUi;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.database.Dbms;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine of a console's session: it runs the session's requests on its connection, opened on the first one. */
public class JdbcEngine implements DataProducer {
  /** Where the rows of a result came from (the table of a reference), put in the context of a result set. */
  public static final Key<ResultsProducer.ReferenceInfo> REFERENCE_INFO_KEY = Key.create("JdbcEngine.REFERENCE_INFO");
  /** Rows handed to the consumers at once. */
  private static final int ROWS_CHUNK = 100;

  private volatile @Nullable DatabaseConnection myConnection;
  private final DatabaseSession mySession;
  private final DataBus.Producing myBus;
  private final ExecutorService myExecutor;
  private final EngineState myState = new EngineState();
  private volatile DataRequest.TxMarker myTx;
  private volatile int myTxIsolation;
  private volatile boolean myCancelled;
  private volatile @Nullable SimpleSmartStatement myRunning;
  private volatile @Nullable DataRequest.Context myRunningContext;
  private volatile @Nullable SearchPath myPath;

  public JdbcEngine(@NotNull DatabaseSession session, @NotNull DataBus.Producing bus) {
    mySession = session;
    myBus = bus;
    myTx = session.getConnectionPoint().getDataSource().isAutoCommit() ? DataRequest.AUTO_COMMIT : DataRequest.START_NEW;
    myTxIsolation = session.getConnectionPoint().getDataSource().getTxIsolation();
    myExecutor = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, "JdbcEngine " + session.getConnectionPoint().getName() + ": " + session.getTitle());
      thread.setDaemon(true);
      return thread;
    });
  }

  /** The connection the engine runs on, once it is open; null before and after. */
  public @Nullable DatabaseConnection getCurrentConnectionIfReady() {
    return myConnection;
  }

  /** Sets the connection the engine runs on (null when it closed). */
  protected void setConnection(@Nullable DatabaseConnection connection) {
    myConnection = connection;
  }

  public @NotNull DatabaseSession.State getState() {
    return myState;
  }

  public @NotNull DataRequest.TxMarker getCurrentTx() {
    return myTx;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  public int getTxIsolation() {
    return myTxIsolation;
  }

  /** Sets the isolation of the session's transactions (from the next one on; now, when no transaction is open). */
  public void setTxIsolation(int level) {
    myTxIsolation = level;
    myExecutor.execute(() -> {
      DatabaseConnection connection = myConnection;
      if (connection == null || level < 0) return;
      try {
        connection.getRemoteConnection().getJdbcConnection().setTransactionIsolation(level);
      }
      catch (SQLException e) {
        myBus.getDataAuditor().error(DataRequest.newContext(mySession, this, ""), ErrorInfo.create(e));
      }
    });
  }

  /** Turns auto-commit on (the open transaction is committed, as JDBC does) or off (statements run in a transaction until a commit or rollback). */
  public void setAutoCommit(@NotNull DataRequest.Owner owner, boolean autoCommit) {
    myExecutor.execute(() -> {
      DatabaseConnection connection = myConnection;
      DataRequest.Context context = DataRequest.newContext(owner, this, "");
      try {
        if (connection != null) connection.getRemoteConnection().getJdbcConnection().setAutoCommit(autoCommit);
        myTx = autoCommit ? DataRequest.AUTO_COMMIT : DataRequest.START_NEW;
        myBus.getDataAuditor().txCompleted(context, autoCommit ? DataAuditor.TxEvent.AUTO_COMMIT_ON : DataAuditor.TxEvent.AUTO_COMMIT_OFF);
      }
      catch (SQLException e) {
        myBus.getDataAuditor().error(context, ErrorInfo.create(e));
      }
      fire(DatabaseSessionStateListener.ChangeEvent.EventType.PUBLISHED);
    });
  }

  @Override
  public void processRequest(@NotNull GridDataRequest gridRequest) {
    DataRequest request = (DataRequest)gridRequest;
    if (request instanceof DataRequest.Cancel cancel) {
      cancel(cancel);
      return;
    }
    EngineState.EngineWork work = myState.add(request);
    myBus.getDataAuditor().jobSubmitted(request, this);
    myExecutor.execute(() -> run(request, work));
  }

  /** Stops the statement that runs now; the request it belongs to fails with the server's cancellation error. */
  private void cancel(@NotNull DataRequest.Cancel cancel) {
    DataRequest.Context running = myRunningContext;
    if (running == null) {
      cancel.finish(null);
      return;
    }
    myCancelled = true;
    myBus.getDataAuditor().requestCancelStarted(running, cancel);
    SimpleSmartStatement statement = myRunning;
    if (statement != null) statement.cancel();
    cancel.finish(null);
  }

  private void run(@NotNull DataRequest request, @NotNull EngineState.EngineWork work) {
    myCancelled = false;
    work.state = DatabaseSession.State.WorkState.RUNNING;
    myState.myStartTime = System.currentTimeMillis();
    fire(DatabaseSessionStateListener.ChangeEvent.EventType.STARTED);
    DataAuditor auditor = myBus.getDataAuditor();
    DataRequest.Context context = new DataRequest.Context(request, this, auditor, myTx, queryOf(request), myPath);
    myRunningContext = context;
    Throwable failure = null;
    auditor.requestStarted(context);
    try {
      process(request, context);
    }
    catch (Throwable t) {
      failure = t;
    }
    myRunningContext = null;
    ConsoleDataRequest next = null;
    if (failure != null) {
      ErrorInfo info = ErrorInfo.create(failure);
      context.error(info);
      work.status = new Status(myCancelled ? DatabaseSession.State.WorkStatusType.CANCELLED : DatabaseSession.State.WorkStatusType.ERROR,
                               info.getMessage(), request instanceof ConsoleDataRequest c ? new ConsoleDataRequestUi(c).reportError(info) : null);
      if (request instanceof ConsoleDataRequest c && !myCancelled) next = afterError(c);
    }
    else {
      work.status = new Status(DatabaseSession.State.WorkStatusType.SUCCESS, null, null);
      if (request instanceof ConsoleDataRequest c && c.hasNext) next = c.nextRequest();
    }
    // The next statement of a console's script is the session's next work before this one ends, so the session is not idle between them.
    if (next != null) processRequest(next);
    auditor.requestFinished(new DataRequest.Context(request, this, auditor, myTx, context.getQuery(), myPath));
    work.state = DatabaseSession.State.WorkState.FINISHED;
    auditor.jobFinished(request, this);
    request.finish(failure);
    fire(DatabaseSessionStateListener.ChangeEvent.EventType.FINISHED);
  }

  /** What the failed statement of a script is followed by: the user decides on the error panel; without one (or on the last statement) the script stops. */
  private @Nullable ConsoleDataRequest afterError(@NotNull ConsoleDataRequest request) {
    if (!request.hasNext) return null;
    ConsoleDataRequest.ErrorsSolver solver = request.getErrorSolver();
    while (solver.isEnabled() && solver.getDecision() == null) {
      if (!request.getEditor().getContentComponent().isShowing()) return null;
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        return null;
      }
    }
    ConsoleDataRequest.Decision decision = solver.isEnabled() ? solver.getDecision() : ConsoleDataRequest.Decision.IGNORE_ALL;
    return switch (decision) {
      case RETRY -> request.retryRequest();
      case IGNORE, IGNORE_ALL -> request.nextRequest();
      default -> null;
    };
  }

  private static @Nullable String queryOf(@NotNull DataRequest request) {
    if (request instanceof ConsoleDataRequest c) return c.query;
    if (request instanceof DataRequest.QueryRequest q) return q.query;
    return null;
  }

  private void process(@NotNull DataRequest request, @NotNull DataRequest.Context context) throws Exception {
    if (request instanceof DataRequest.Disconnect) {
      disconnect();
      return;
    }
    DatabaseConnection connection = connection(request.owner);
    if (request instanceof ConsoleDataRequest c) {
      runStatement(connection, context, c.query, myBus.getDataConsumer(), Configuration.sourced(SmartStatementSource.USER));
    }
    else if (request instanceof DataRequest.ConditionQueryRequest cq) {
      Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
      String quote = jdbc.getMetaData().getIdentifierQuoteString().trim();
      try (PreparedStatement statement = jdbc.prepareStatement(cq.getConditionQuery(quote))) {
        int i = 0;
        for (ColumnQueryData data : cq.rowQueryData.getData()) {
          if (data.getObject() != null) statement.setObject(++i, data.getObject());
        }
        if (cq.constraints.pageSize > 0) statement.setMaxRows(cq.constraints.pageSize);
        try (ResultSet rs = statement.executeQuery()) {
          fetch(context, rs, 1, cq, 0);
        }
      }
    }
    else if (request instanceof DataRequest.QueryRequest q) {
      DataConsumer consumer = request instanceof DataRequest.IsolatedQueryRequest ? request : myBus.getDataConsumer();
      // A page of rows (e.g. of a table's editor): its rows after the offset, the page size of them at most.
      DataRequest.Constraints page = q.constraints;
      int maxRows = page.pageSize > 0 ? page.offset + page.pageSize : page.maxRows;
      runStatement(connection, context, q.query, consumer, new Configuration(SmartStatementSource.USER, maxRows), page.pageSize > 0 ? page.offset : 0);
    }
    else if (request instanceof DataRequest.CallRequest call) {
      if (call.searchPath != null) switchTo(connection, call.searchPath);
      for (DataRequest.CallRequest.Statement statement : call.statements) {
        runStatement(connection, context.withQuery(statement.text()), statement.text(), myBus.getDataConsumer(), Configuration.sourced(SmartStatementSource.USER));
      }
    }
    else if (request instanceof DataRequest.RawRequest raw) {
      raw.processRaw(context, connection);
    }
    else if (request instanceof DataRequest.TxRequest tx) {
      Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
      if (!jdbc.getAutoCommit()) {
        if (tx.commit) jdbc.commit();
        else jdbc.rollback();
        myTx = DataRequest.START_NEW;
      }
      myBus.getDataAuditor().txCompleted(context, tx.commit ? DataAuditor.TxEvent.COMMIT : DataAuditor.TxEvent.ROLLBACK);
    }
    else if (request instanceof DataRequest.SchemaSwitchRequest sw) {
      switchTo(connection, sw.searchPath);
    }
  }

  /** The session's connection, opened (with the session's auto-commit and isolation) on the first request; the owner's schema is made current. */
  private @NotNull DatabaseConnection connection(@NotNull DataRequest.Owner owner) throws SQLException {
    DatabaseConnection connection = myConnection;
    if (connection == null) {
      connection = DatabaseConnectionManager.getInstance().build(mySession.getProject(), mySession.getConnectionPoint()).create();
      Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
      jdbc.setAutoCommit(myTx == DataRequest.AUTO_COMMIT);
      if (myTxIsolation >= 0) jdbc.setTransactionIsolation(myTxIsolation);
      else myTxIsolation = jdbc.getTransactionIsolation();
      setConnection(connection);
      ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseSession.getTopic()).connected(mySession);
    }
    SearchPath path = owner instanceof DatabaseSessionClient client ? client.getSearchPath()
                      : owner instanceof DataRequest.CustomSearchPathOwner custom ? custom.getSearchPath() : null;
    if (path != null && !path.equals(myPath)) switchTo(connection, path);
    return connection;
  }

  private void switchTo(@NotNull DatabaseConnection connection, @NotNull SearchPath path) throws SQLException {
    DatabaseSessionManager.Facade.applySearchPath(connection, path);
    myPath = path;
  }

  private void disconnect() throws SQLException {
    DatabaseConnection connection = myConnection;
    setConnection(null);
    myPath = null;
    if (myTx != DataRequest.AUTO_COMMIT) myTx = DataRequest.START_NEW;
    if (connection == null) return;
    connection.close();
    ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseSession.getTopic()).disconnected(mySession);
  }

  /** Runs a statement: its row sets go to the consumer, its update counts and the server's messages to the auditors. */
  private void runStatement(@NotNull DatabaseConnection connection, @NotNull DataRequest.Context context, @NotNull String sql,
                            @NotNull DataConsumer consumer, @NotNull Configuration configuration) throws SQLException {
    runStatement(connection, context, sql, consumer, configuration, 0);
  }

  /** Runs the statement; its result sets' rows after the first {@code skip} go to the consumer. */
  private void runStatement(@NotNull DatabaseConnection connection, @NotNull DataRequest.Context context, @NotNull String sql,
                            @NotNull DataConsumer consumer, @NotNull Configuration configuration, int skip) throws SQLException {
    DataAuditor auditor = myBus.getDataAuditor();
    auditor.beforeStatement(context);
    SimpleSmartStatement statement = SmartStatements.poweredBy(connection).simple(configuration);
    myRunning = statement;
    try (ClosableResultsProducer results = statement.noisy().execute(sql)) {
      if (myTx == DataRequest.START_NEW) myTx = DataRequest.IN_PROGRESS;
      int[] resultSetIndex = {0};
      while (results.advance()) {
        results.processCurrent(new ResultsProcessor<Void>() {
          @Override
          public Void processResultSet(@NotNull RemoteResultSet resultSet) throws SQLException {
            fetch(context, resultSet.getJdbcResultSet(), ++resultSetIndex[0], consumer, skip);
            return null;
          }

          @Override
          public Void processUpdateCount(long count) {
            auditor.updateCountReceived(context, (int)count);
            return null;
          }
        });
      }
    }
    catch (RuntimeException e) {
      if (e.getCause() instanceof SQLException s) throw s;
      throw e;
    }
    finally {
      myRunning = null;
      printWarnings(connection, context);
    }
    auditor.afterStatement(context);
  }

  private void fetch(@NotNull DataRequest.Context context, @NotNull ResultSet rs, int index, @NotNull DataConsumer consumer, int skip)
    throws SQLException {
    DataAuditor auditor = myBus.getDataAuditor();
    auditor.fetchStarted(context, index);
    ResultSetMetaData meta = rs.getMetaData();
    GridColumn[] columns = new GridColumn[meta.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      int c = i + 1;
      columns[i] = new DataConsumer.Column(i, meta.getColumnLabel(c), meta.getColumnType(c), meta.getColumnTypeName(c), meta.getColumnClassName(c),
                                           meta.getPrecision(c), meta.getScale(c), meta.getCatalogName(c), meta.getSchemaName(c), meta.getTableName(c));
    }
    consumer.setColumns(context, index, index, columns, skip + 1);
    // values of columns with a zone offset are read with it (a driver's Timestamp or Time drops it)
    Dbms dbms = mySession.getConnectionPoint().getDbms();
    Class<?>[] zoned = new Class<?>[columns.length];
    for (int i = 0; i < columns.length; i++) {
      zoned[i] = DbImplUtilCore.isZonedTimestampColumn(columns[i], dbms) ? OffsetDateTime.class
                 : DbImplUtilCore.isZonedTimeColumn(columns[i], dbms) ? OffsetTime.class : null;
    }
    List<GridRow> chunk = new ArrayList<>();
    int total = 0;
    for (int i = 0; i < skip && rs.next(); i++) ;
    while (!myCancelled && rs.next()) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < values.length; i++) {
        values[i] = zoned[i] == null ? rs.getObject(i + 1) : rs.getObject(i + 1, zoned[i]);
        // a timestamp with a zone is shown in the session's zone (the default one), as the server shows it; an infinite one
        // (a driver's least or greatest date-time, BoundaryValueResolver) stays as it is: it has no instant in another zone
        if (values[i] instanceof OffsetDateTime ts) {
          values[i] = new TimeZonedTimestamp(ts.equals(OffsetDateTime.MIN) || ts.equals(OffsetDateTime.MAX) ? ts
                                             : ts.atZoneSameInstant(ZoneId.systemDefault()).toOffsetDateTime());
        }
      }
      chunk.add(DataConsumer.Row.create(skip + ++total, values));
      if (chunk.size() == ROWS_CHUNK) {
        consumer.addRows(context, chunk);
        chunk = new ArrayList<>();
      }
    }
    if (!chunk.isEmpty()) consumer.addRows(context, chunk);
    consumer.afterLastRowAdded(context, total);
    auditor.fetchFinished(context, index, total);
  }

  /** The server's messages of the statement (notices, notes) go to the log. */
  private static void printWarnings(@NotNull DatabaseConnection connection, @NotNull DataRequest.Context context) {
    try {
      for (SQLWarning warning : connection.getRemoteConnection().getAllWarnings()) context.print(warning.getMessage());
    }
    catch (SQLException ignored) {
    }
  }

  private void fire(@NotNull DatabaseSessionStateListener.ChangeEvent.EventType type) {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseSession.getTopic())
      .stateChanged(new DatabaseSessionStateListener.ChangeEvent(mySession, type));
  }

  /** Ends the engine: what waits is dropped, the connection is closed. */
  public void close() {
    myExecutor.shutdownNow();
    try {
      disconnect();
    }
    catch (SQLException ignored) {
    }
  }

  private record Status(@NotNull DatabaseSession.State.WorkStatusType type, @Nullable String description,
                        @Nullable DataRequest.CoupledWithEditor.ErrorNavigator errorNavigator) implements DatabaseSession.State.WorkStatus {
    @Override
    public @NotNull DatabaseSession.State.WorkStatusType getType() {
      return type;
    }

    @Override
    public @Nullable String getDescription() {
      return description;
    }

    @Override
    public @Nullable DataRequest.CoupledWithEditor.ErrorNavigator getErrorNavigator() {
      return errorNavigator;
    }
  }

  /** The works of the session, in the order they came; a finished work stays until the next request of its owner. */
  private static final class EngineState implements DatabaseSession.State {
    private final List<EngineWork> myWork = new CopyOnWriteArrayList<>();
    private volatile long myStartTime;

    @NotNull EngineWork add(@NotNull DataRequest request) {
      myWork.removeIf(w -> w.state == WorkState.FINISHED && w.request.owner == request.owner);
      EngineWork work = new EngineWork(request);
      myWork.add(work);
      return work;
    }

    @Override
    public @NotNull List<Work> getWork() {
      return List.copyOf(myWork);
    }

    @Override
    public @Nullable Work getWorkFor(@NotNull Object client) {
      Work result = null;
      for (EngineWork w : myWork) {
        if (w.request.owner == client) result = w;
      }
      return result;
    }

    @Override
    public boolean isIdle() {
      return myWork.stream().allMatch(w -> w.state == WorkState.FINISHED);
    }

    @Override
    public boolean isFinalized() {
      return isIdle();
    }

    @Override
    public long getStartTime() {
      return isIdle() ? 0 : myStartTime;
    }

    private static final class EngineWork implements Work {
      final DataRequest request;
      volatile WorkState state = WorkState.PENDING;
      volatile WorkStatus status = new Status(WorkStatusType.SUCCESS, null, null);

      EngineWork(@NotNull DataRequest request) {
        this.request = request;
      }

      @Override
      public @NotNull WorkState getState() {
        return state;
      }

      @Override
      public @NotNull WorkStatus getStatus() {
        return status;
      }

      @Override
      public @NotNull GridDataRequest getRequest() {
        return request;
      }
    }
  }
}
