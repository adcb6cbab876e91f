package com.intellij.database.console.client;

import org.jetbrains.annotations.NotNull;

/** Something that runs statements in a session. */
public interface SessionClient<S> {
  @NotNull S getSession();
}
