package com.intellij.database.console.client;

import org.jetbrains.annotations.NotNull;

/** A client the user sees (a console, an editor), with a title. */
public interface VisibleSessionClient<S> extends SessionClient<S> {
  @NotNull String getTitle();
}
