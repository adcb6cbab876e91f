package com.intellij.database.console.session;

import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/** Helpers over sessions: their titles, and closing the sessions and connections of data sources. */
public final class SessionsUtil {
  private SessionsUtil() {
  }

  /** The title of the session of a file: the file's name without its extension. */
  public static @Nls @NotNull String getSessionTitle(@Nullable VirtualFile file) {
    return file == null ? "" : file.getNameWithoutExtension();
  }

  public static @Nls @NotNull String getClientTitle(@Nullable VirtualFile file) {
    return getSessionTitle(file);
  }

  public static @Nls @NotNull String getQualifiedClientTitle(@NotNull VisibleDatabaseSessionClient client) {
    return client.getSession().getConnectionPoint().getName() + ": " + client.getTitle();
  }

  public static @Nls @NotNull String getQualifiedClientTitle(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable Object target) {
    String what = target instanceof VirtualFile f ? getClientTitle(f) : target instanceof DasObject o ? o.getName() : String.valueOf(target);
    return dataSource.getName() + ": " + what;
  }

  public static @Nls @NotNull String getQualifiedSessionTitle(@NotNull DatabaseSession session) {
    return session.getConnectionPoint().getName() + ": " + session.getTitle();
  }

  /** Whether the owner of a request is the IDE itself (introspection), not a console. */
  public static boolean isInternalOwner(@Nullable Object owner) {
    return owner instanceof DatabaseSession s && s.isInternal();
  }

  /** Whether the client's session is to be kept by name when the client's file is closed. */
  public static boolean needToSaveSessionName(@NotNull DatabaseSession session, @NotNull DatabaseSessionClientWithFile client) {
    return !session.getTitle().equals(getSessionTitle(client.getVirtualFile()));
  }

  /** How long the session's current work runs, in milliseconds. */
  /** How long the session's work has run, as text; null when it runs nothing. */
  public static @Nullable String getTimeSpent(@NotNull DatabaseSession session) {
    long start = session.getState().getStartTime();
    return start == 0 ? null : com.intellij.openapi.util.text.StringUtil.formatDuration(System.currentTimeMillis() - start);
  }

  /** How long the work has run, as text; null when it isn't running. */
  public static @Nullable String getTimeSpent(@NotNull DatabaseSession.State.Work work, @NotNull DatabaseSession session) {
    return work.getState() == DatabaseSession.State.WorkState.RUNNING ? getTimeSpent(session) : null;
  }

  public static @Nullable Icon getProgressIcon(@NotNull DatabaseSession.State.Work work, @NotNull DatabaseSession session, boolean hoverable,
                                               boolean hovered) {
    return work.getState() == DatabaseSession.State.WorkState.RUNNING ? AllIcons.Process.Step_1 : null;
  }

  public static boolean canClose(@NotNull DatabaseSession session) {
    return session.isValid() && !session.isInternal();
  }

  public static boolean canDetach(@NotNull DatabaseSessionClientWithFile client) {
    return client.getSession().getClients().size() > 1;
  }

  /** Closes the session: its connection is closed and the manager forgets it. */
  public static void close(@NotNull DatabaseSession session) {
    Disposer.dispose(session);
  }

  /** Detaches the client from its session (which keeps its other clients), as the user asked. */
  public static void detach(@NotNull DatabaseSessionClientWithFile client) {
    client.detached(DatabaseSessionClient.DetachTrigger.USER_REQUEST);
  }

  /** Closes the data source's sessions and connections in the background; the data source connects again when asked. */
  public static @NotNull CompletableFuture<Void> deactivateDataSourceAsync(@NotNull Project project, @NotNull Object dataSource,
                                                                         @Nullable Runnable afterwards) {
    return CompletableFuture.runAsync(() -> {
      for (DatabaseSession s : DatabaseSessionManager.getSessions(project, dataSource)) close(s);
      for (DatabaseConnection c : DatabaseConnectionManager.getInstance().getActiveConnections()) {
        if (c.getConnectionPoint().getDataSource() != dataSource) continue;
        try {
          c.close();
        }
        catch (SQLException ignored) {
        }
      }
      if (afterwards != null) afterwards.run();
    }, r -> ApplicationManager.getApplication().executeOnPooledThread(r));
  }

  public static @NotNull CompletableFuture<Void> deactivateDataSourceAsync(@NotNull Project project, @NotNull Object dataSource) {
    return deactivateDataSourceAsync(project, dataSource, null);
  }

  public static @NotNull CompletableFuture<Void> deactivateDataSourceAsync(@NotNull DatabaseSession session) {
    DatabaseConnectionPoint point = session.getConnectionPoint();
    return deactivateDataSourceAsync(session.getProject(), point.getDataSource(), null);
  }

  /** The work as a function over connections (for the facade). */
  public static <T> @NotNull Function<DatabaseConnection, T> function(@NotNull Function<DatabaseConnection, T> work) {
    return work;
  }
}
