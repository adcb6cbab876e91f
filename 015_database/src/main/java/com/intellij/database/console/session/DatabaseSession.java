package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.session.VisibleSession;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A session of a data source: one connection that consoles and editors (its clients) run their statements in, one at a time. */
public interface DatabaseSession extends VisibleSession<VisibleDatabaseSessionClient>, DataRequest.TxIsolationOwner, UserDataHolder {
  Topic<DatabaseSessionStateListener> TOPIC = Topic.create("database session state", DatabaseSessionStateListener.class);

  static @NotNull Topic<DatabaseSessionStateListener> getTopic() {
    return TOPIC;
  }

  @NotNull Project getProject();

  @NotNull String getTitle();

  @NotNull DatabaseConnectionPoint getConnectionPoint();

  /** What the session runs against: its connection point. */
  @Override
  default @NotNull DatabaseConnectionPoint getTarget() {
    return getConnectionPoint();
  }

  @NotNull State getState();

  @NotNull DataBus.Consuming getMessageBus();

  @NotNull List<VisibleDatabaseSessionClient> getClients();

  DatabaseSessionClientWithFile @NotNull [] getClientsWithFile();

  /** Attaches the client to the session; {@link #getClients} lists those of them that the user sees. */
  void attach(@NotNull com.intellij.database.console.client.DatabaseSessionClient client);

  /** Detaches the client from the session; a session left with no clients may be closed. */
  void detach(@NotNull com.intellij.database.console.client.DatabaseSessionClient client);

  boolean isConnected();

  boolean isValid();

  /** Whether the session serves the IDE itself (introspection) rather than a console. */
  boolean isInternal();

  /** Whether the session is one the IDE keeps for its services (as an internal one): the user doesn't rename it. */
  default boolean isService() {
    return isInternal();
  }

  /** Gives the session another title. */
  void setTitle(@NotNull String title);

  default boolean isIdle() {
    return getState().isIdle();
  }

  void setAutoCommit(boolean autoCommit);

  void setTxIsolation(int level);

  int getTxIsolation();

  /** Whether the running request of the session was asked to stop. */
  boolean isCancelled();

  /** Hands the client over from this session to another one. */
  void exchange(@NotNull VisibleDatabaseSessionClient client, @NotNull DatabaseSession to);

  /** What the session does: the work of its clients, each with its state and status. */
  interface State {
    @NotNull List<Work> getWork();

    @Nullable Work getWorkFor(@NotNull Object client);

    /** The latest work (in the order the session took them) of one of the requests, or null when none of them is there. */
    default @Nullable Work getMostRecentWork(@NotNull List<? extends com.intellij.database.datagrid.GridDataRequest> requests) {
      Work result = null;
      for (Work w : getWork()) {
        if (requests.contains(w.getRequest())) result = w;
      }
      return result;
    }

    boolean isIdle();

    boolean isFinalized();

    long getStartTime();

    /** One request of a client. */
    interface Work {
      @NotNull WorkState getState();

      @NotNull WorkStatus getStatus();

      @NotNull com.intellij.database.datagrid.GridDataRequest getRequest();
    }

    enum WorkState {PENDING, RUNNING, FINISHED}

    enum WorkStatusType {
      SUCCESS(com.intellij.icons.AllIcons.Actions.Checked), WARNING(com.intellij.icons.AllIcons.General.Warning),
      ERROR(com.intellij.icons.AllIcons.General.Error), CANCELLED(null);

      private final @Nullable javax.swing.Icon myIcon;

      WorkStatusType(@Nullable javax.swing.Icon icon) {
        myIcon = icon;
      }

      /** The icon a finished work of the status shows in its editor's gutter; null for none. */
      public @Nullable javax.swing.Icon getIcon() {
        return myIcon;
      }
    }

    interface WorkStatus {
      @NotNull WorkStatusType getType();

      /** Where the work's error is, for a failed work whose request came from an editor; null otherwise. */
      default @Nullable com.intellij.database.datagrid.DataRequest.CoupledWithEditor.ErrorNavigator getErrorNavigator() {
        return null;
      }

      @Nullable String getDescription();
    }
  }
}
