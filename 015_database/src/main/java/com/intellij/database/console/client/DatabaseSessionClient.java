package com.intellij.database.console.client;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.datagrid.DataRequest;
import org.jetbrains.annotations.NotNull;

/** A client of a database session. */
public interface DatabaseSessionClient extends SessionClient<DatabaseSession>, DataRequest.OwnerEx {
  @Override
  @NotNull DatabaseSession getSession();

  /** The part of the IDE the client's connections are for. */
  @NotNull com.intellij.database.dataSource.connection.DatabaseDepartment getDepartment();

  /** Whether an error of the request moves the focus to the client's view; a client without a view has none to move it to. */
  default boolean focusOnError(@NotNull DataRequest.Context context) {
    return false;
  }

  /** Whether a request that asks for the user's attention shows the client's view; a client without a view shows none. */
  default boolean showOnAttention(@NotNull DataRequest.Context context) {
    return false;
  }

  /** The schema the client's statements run in; null for the session's own. */
  default @org.jetbrains.annotations.Nullable com.intellij.database.util.SearchPath getSearchPath() {
    return null;
  }

  /** The client left its session, for the reason given. */
  default void detached(@NotNull DetachTrigger trigger) {
  }

  /** Asks the client to let go of itself when its session is cleaned up; false when it stays. */
  default boolean cleanup() {
    return false;
  }

  /** What detaches a client from its session. */
  enum DetachTrigger {USER_REQUEST, FILE_CLOSED, SESSION_SWITCH}
}
