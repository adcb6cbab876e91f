// Stand-in for the data grid platform: a session shown to the user (in the Services view), with its clients.
package com.intellij.database.run.session;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface VisibleSession<Client> extends Session {
  @NotNull List<? extends Client> getClients();
}
