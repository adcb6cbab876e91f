// Stand-in for the data grid platform: a session: a connection to something that clients (consoles, grids) run requests in.
package com.intellij.database.run.session;

import com.intellij.database.DataBus;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface Session extends LogViewOwner {
  DataKey<Session> SESSION_KEY = DataKey.create("DATABASE_SESSION");

  @NotNull Project getProject();

  @NotNull DataBus.Consuming getMessageBus();

  /** What the session connects to. */
  @NotNull Object getTarget();

  @NotNull String getTitle();

  boolean isValid();
}
