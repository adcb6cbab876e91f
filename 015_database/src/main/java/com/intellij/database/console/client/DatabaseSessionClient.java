package com.intellij.database.console.client;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.datagrid.DataRequest;
import org.jetbrains.annotations.NotNull;

/** A client of a database session. */
public interface DatabaseSessionClient extends SessionClient<DatabaseSession>, DataRequest.OwnerEx {
  @Override
  @NotNull DatabaseSession getSession();

  /** What detaches a client from its session. */
  enum DetachTrigger {USER_REQUEST, FILE_CLOSED, SESSION_SWITCH}
}
