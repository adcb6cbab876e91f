package com.intellij.database.console.client;

import org.jetbrains.annotations.NotNull;

/** A client the user sees (a console, an editor), with a title. */
public interface VisibleSessionClient<S> extends SessionClient<S>, com.intellij.openapi.Disposable {
  @NotNull String getTitle();

  @org.jetbrains.annotations.Nullable javax.swing.Icon getIcon();

  /** Whether the client can still run statements (its file, its view and its data source are there). */
  boolean isValid();

  /** Whether the session's view is shown when the client's statements start. */
  boolean getShowOnActivity();

  /** Whether the session closes by itself when this client, its last one, leaves. */
  boolean getAutoClose();

  /** Whether the client takes part in its session's work now. */
  default boolean isActive() {
    return true;
  }

  /** The parent of what lives while the client's transaction does: the client itself unless it keeps one a transaction. */
  default @NotNull com.intellij.openapi.Disposable getTxDisposable() {
    return this;
  }
}
