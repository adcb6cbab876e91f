package com.intellij.database.console.session;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The sessions of the data sources of projects, and the facade that runs work on a data source's connection. Sessions (the
 * connections consoles keep) are opened by the console engine; the facade runs each work on a connection of its own.
 */
public final class DatabaseSessionManager {
  private static final Topic<DatabaseSessionManagerListener> TOPIC = Topic.create("database sessions", DatabaseSessionManagerListener.class);
  private static final Map<Project, List<DatabaseSession>> ourSessions = new ConcurrentHashMap<>();

  private DatabaseSessionManager() {
  }

  public static @NotNull Topic<DatabaseSessionManagerListener> getTopic() {
    return TOPIC;
  }

  public static @NotNull List<DatabaseSession> getSessions(@NotNull Project project) {
    return ourSessions.getOrDefault(project, List.of());
  }

  public static @NotNull List<DatabaseSession> getSessions(@NotNull Project project, @NotNull Object dataSource) {
    return getSessions(project).stream().filter(s -> s.getConnectionPoint().getDataSource() == dataSource).toList();
  }

  /** The session of the title of the data source, or null. */
  public static @Nullable DatabaseSession getExactSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @Nullable String title) {
    return getSessions(project, point.getDataSource()).stream().filter(s -> title == null || s.getTitle().equals(title)).findFirst().orElse(null);
  }

  /** The session of the title of the data source; opened when there is none yet (titled after the data source when no title is given). */
  public static @NotNull DatabaseSession getSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @Nullable String title) {
    DatabaseSession s = getExactSession(project, point, title);
    return s != null ? s : openSession(project, point, title == null ? point.getName() : title);
  }

  public static @NotNull DatabaseSession getSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point) {
    return getSession(project, point, null);
  }

  /** A new session of the data source under the title; its connection opens with its first request. */
  public static @NotNull DatabaseSession openSession(@NotNull Project project, @NotNull com.intellij.database.dataSource.LocalDataSource dataSource,
                                                     @NotNull String title) {
    return openSession(project, (DatabaseConnectionPoint)dataSource, title);
  }

  private static @NotNull DatabaseSession openSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @NotNull String title) {
    DatabaseSession session = new DatabaseSessionImpl(project, point, title);
    sessionOpened(session);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).sessionOpened(session);
    return session;
  }

  /** The session of the action's context (a session's view, a client, a console's editor), or null. */
  public static @Nullable DatabaseSession findSession(@NotNull AnActionEvent e) {
    if (e.getData(com.intellij.database.run.session.Session.SESSION_KEY) instanceof DatabaseSession s) return s;
    if (e.getData(com.intellij.database.console.client.SessionClientHolder.CLIENT_KEY) instanceof VisibleDatabaseSessionClient c) return c.getSession();
    com.intellij.database.console.JdbcConsole console = com.intellij.database.console.JdbcConsole.findConsole(e);
    return console == null ? null : console.getSession();
  }

  /** Runs work on connections of a data source, for a department of the IDE. */
  public static @NotNull Facade getFacade(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @Nullable DatabaseCredentials credentials,
                                          @Nullable SearchPath path, boolean readOnly, @Nullable ErrorHandler handler,
                                          @NotNull DatabaseDepartment department) {
    return new Facade(project, point, credentials, path, handler == null ? new ErrorHandler() : handler, department);
  }

  /** Work on a data source: each runs on a connection opened for it and closed after. */
  public static final class Facade {
    private final Project myProject;
    private final DatabaseConnectionPoint myPoint;
    private final @Nullable DatabaseCredentials myCredentials;
    private final @Nullable SearchPath myPath;
    private final ErrorHandler myHandler;
    private final DatabaseDepartment myDepartment;

    private Facade(Project project, DatabaseConnectionPoint point, @Nullable DatabaseCredentials credentials, @Nullable SearchPath path,
                   ErrorHandler handler, DatabaseDepartment department) {
      myProject = project;
      myPoint = point;
      myCredentials = credentials;
      myPath = path;
      myHandler = handler;
      myDepartment = department;
    }

    public @Nullable SearchPath getPath() {
      return myPath;
    }

    public @NotNull DatabaseConnectionPoint getConnectionPoint() {
      return myPoint;
    }

    /** Runs the work on a connection opened for it and closed after; a failure to connect is thrown as it is. */
    public <T> T runSync(@NotNull Function<? super DatabaseConnection, ? extends T> work) {
      try (com.intellij.database.dataSource.InterruptibleDatabaseConnection connection = open()) {
        return work.apply(connection);
      }
      catch (Exception e) {
        throw Facade.<RuntimeException>sneakyThrow(e);
      }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E sneakyThrow(Exception e) throws E {
      throw (E)e;
    }

    /**
     * Runs the work on a connection opened for it and closed after; a failure (e.g. the connection refused) is added to the facade's
     * error handler, which the caller shows (a modifier's error notification), and thrown.
     */
    public <T> T run(@NotNull kotlin.jvm.functions.Function1<? super DatabaseConnection, ? extends T> work) throws Exception {
      try {
        return runSync(work::invoke);
      }
      catch (Exception e) {
        AsyncUtil.addUnhandledError(myHandler, e, myPoint.getDataSource(), myProject);
        throw e;
      }
    }

    /** Opens one connection for the block: each work the block's runner performs runs on it; it is closed after the block. */
    public <T> T multiRunSync(@NotNull kotlin.jvm.functions.Function1<? super Runner, ? extends T> block) throws Exception {
      try (com.intellij.database.dataSource.InterruptibleDatabaseConnection connection = open()) {
        return block.invoke(new Runner(connection));
      }
    }

    private @NotNull com.intellij.database.dataSource.InterruptibleDatabaseConnection open() throws java.sql.SQLException {
      DatabaseConnectionManager.Builder b = DatabaseConnectionManager.getInstance().build(myProject, myPoint);
      if (myCredentials != null) b.setCredentialsStore(myCredentials);
      com.intellij.database.dataSource.InterruptibleDatabaseConnection connection = b.create();
      applySearchPath(connection, myPath);
      return connection;
    }

    /** Makes the search path's current database and schema the connection's current ones. */
    public static void applySearchPath(@NotNull DatabaseConnection connection, @Nullable SearchPath path) throws java.sql.SQLException {
      com.intellij.database.util.ObjectPath current = SearchPath.getCurrent(path);
      if (current == null) return;
      java.sql.Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
      com.intellij.database.util.ObjectPath database = current.findParent(com.intellij.database.model.ObjectKind.DATABASE, false);
      com.intellij.database.util.ObjectPath schema = current.findParent(com.intellij.database.model.ObjectKind.SCHEMA, false);
      // MariaDB's schemas are its databases (catalogs to its driver, whose setSchema does nothing)
      if (database == null) database = schema;
      if (database != null && com.intellij.database.Dbms.MYSQL_LIKE.contains(connection.getDbms())) jdbc.setCatalog(database.getName());
      if (schema != null) jdbc.setSchema(schema.getName());
    }

    /** Runs works on the connection of a {@link #multiRunSync} block. */
    public static final class Runner {
      private final com.intellij.database.dataSource.InterruptibleDatabaseConnection myConnection;

      Runner(@NotNull com.intellij.database.dataSource.InterruptibleDatabaseConnection connection) {
        myConnection = connection;
      }

      public <T> T perform(@NotNull kotlin.jvm.functions.Function1<? super com.intellij.database.dataSource.InterruptibleDatabaseConnection, ? extends T> work) {
        return work.invoke(myConnection);
      }
    }

    public <T> @NotNull AsyncTask<T> runAsync(@NotNull Function<? super DatabaseConnection, ? extends T> work) {
      return AsyncTask.currentFrame().compute(AsyncUtil.getPoolExecutor(), () -> {
        try {
          return runSync(work);
        }
        catch (Exception e) {
          AsyncUtil.addUnhandledError(myHandler, e, myPoint.getDataSource(), myProject);
          throw new RuntimeException(e);
        }
      });
    }

    /** A client of the data source's session (opened when there is none) for this facade's department, in the facade's schema. */
    public @NotNull VisibleDatabaseSessionClient client() {
      return client(getSession(myProject, myPoint));
    }

    /** A client of the session for this facade's department, in the facade's schema; disposing it detaches it from the session. */
    public @NotNull VisibleDatabaseSessionClient client(@NotNull DatabaseSession session) {
      FacadeClient client = new FacadeClient(session, myDepartment, myPath);
      session.attach(client);
      return client;
    }
  }

  /** A client that a part of the IDE (a script run, a routine run, a grid) makes for its requests in a session. */
  private static final class FacadeClient implements VisibleDatabaseSessionClient, com.intellij.database.datagrid.DataRequest.CustomSearchPathOwner {
    private final DatabaseSession mySession;
    private final DatabaseDepartment myDepartment;
    private final @Nullable SearchPath myPath;
    private final com.intellij.database.DataBus.Consuming myBus;
    private volatile boolean myDisposed;

    FacadeClient(@NotNull DatabaseSession session, @NotNull DatabaseDepartment department, @Nullable SearchPath path) {
      mySession = session;
      myDepartment = department;
      myPath = path;
      myBus = session.getMessageBus().filterFor(this);
    }

    @Override public @NotNull DatabaseSession getSession() { return mySession; }
    @Override public @NotNull String getTitle() { return myDepartment.getDepartmentName(); }
    @Override public @NotNull DatabaseDepartment getDepartment() { return myDepartment; }
    @Override public @Nullable SearchPath getSearchPath() { return myPath; }
    @Override public @NotNull com.intellij.database.DataBus.Consuming getMessageBus() { return myBus; }
    @Override public @Nullable javax.swing.Icon getIcon() { return null; }
    @Override public boolean isValid() { return !myDisposed && mySession.isValid(); }
    @Override public boolean getShowOnActivity() { return true; }
    @Override public boolean getAutoClose() { return false; }
    @Override public @NotNull com.intellij.database.datagrid.DataRequest.TxMarker getCurrentTx() { return mySession.getCurrentTx(); }

    @Override
    public void dispose() {
      myDisposed = true;
      mySession.detach(this);
    }

    @Override
    public String toString() {
      return getTitle();
    }
  }

  static void sessionOpened(@NotNull DatabaseSession session) {
    ourSessions.computeIfAbsent(session.getProject(), p -> new CopyOnWriteArrayList<>()).add(session);
  }

  static void sessionClosed(@NotNull DatabaseSession session) {
    List<DatabaseSession> list = ourSessions.get(session.getProject());
    if (list != null) list.remove(session);
  }
}
