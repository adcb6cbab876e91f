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

  /** The session of the title of the data source; a new session is the console engine's to open. */
  public static @NotNull DatabaseSession getSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @Nullable String title) {
    DatabaseSession s = getExactSession(project, point, title);
    if (s == null) throw new UnsupportedOperationException("no console session of " + point.getName() + ": consoles are not in this build");
    return s;
  }

  public static @NotNull DatabaseSession getSession(@NotNull Project project, @NotNull DatabaseConnectionPoint point) {
    return getSession(project, point, null);
  }

  /** A new session of the data source under the title; like the sessions above, it is the console engine's to open. */
  public static @NotNull DatabaseSession openSession(@NotNull Project project, @NotNull com.intellij.database.dataSource.LocalDataSource dataSource,
                                                     @NotNull String title) {
    throw new UnsupportedOperationException("no new console session of " + dataSource.getName() + ": consoles are not in this build");
  }

  /** The session of the action's context, or null. */
  public static @Nullable DatabaseSession findSession(@NotNull AnActionEvent e) {
    return null;
  }

  /** Runs work on connections of a data source, for a department of the IDE. */
  public static @NotNull Facade getFacade(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @Nullable DatabaseCredentials credentials,
                                          @Nullable SearchPath path, boolean readOnly, @Nullable ErrorHandler handler,
                                          @NotNull DatabaseDepartment department) {
    return new Facade(project, point, credentials, path, handler == null ? new ErrorHandler() : handler);
  }

  /** Work on a data source: each runs on a connection opened for it and closed after. */
  public static final class Facade {
    private final Project myProject;
    private final DatabaseConnectionPoint myPoint;
    private final @Nullable DatabaseCredentials myCredentials;
    private final @Nullable SearchPath myPath;
    private final ErrorHandler myHandler;

    private Facade(Project project, DatabaseConnectionPoint point, @Nullable DatabaseCredentials credentials, @Nullable SearchPath path,
                   ErrorHandler handler) {
      myProject = project;
      myPoint = point;
      myCredentials = credentials;
      myPath = path;
      myHandler = handler;
    }

    public @Nullable SearchPath getPath() {
      return myPath;
    }

    public @NotNull DatabaseConnectionPoint getConnectionPoint() {
      return myPoint;
    }

    public <T> T runSync(@NotNull Function<? super DatabaseConnection, ? extends T> work) throws Exception {
      try (com.intellij.database.dataSource.InterruptibleDatabaseConnection connection = open()) {
        return work.apply(connection);
      }
    }

    /** Runs the work on a connection opened for it and closed after; its failures are thrown as they are. */
    public <T> T run(@NotNull kotlin.jvm.functions.Function1<? super DatabaseConnection, ? extends T> work) throws Exception {
      return runSync(work::invoke);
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
    private static void applySearchPath(@NotNull DatabaseConnection connection, @Nullable SearchPath path) throws java.sql.SQLException {
      com.intellij.database.util.ObjectPath current = SearchPath.getCurrent(path);
      if (current == null) return;
      java.sql.Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
      com.intellij.database.util.ObjectPath database = current.findParent(com.intellij.database.model.ObjectKind.DATABASE, false);
      com.intellij.database.util.ObjectPath schema = current.findParent(com.intellij.database.model.ObjectKind.SCHEMA, false);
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

    /** A client of the session for this facade's department. */
    public @NotNull VisibleDatabaseSessionClient client(@NotNull DatabaseSession session) {
      throw new UnsupportedOperationException("console clients are not in this build");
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
