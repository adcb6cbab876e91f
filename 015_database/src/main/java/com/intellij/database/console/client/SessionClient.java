package com.intellij.database.console.client;

import org.jetbrains.annotations.NotNull;

/** Something that runs statements in a session. */
public interface SessionClient<S extends com.intellij.database.run.session.Session> {
  @NotNull S getSession();

  @NotNull String getTitle();

  /** Whether the client takes part in its session's work now. */
  default boolean isActive() {
    return true;
  }
}
