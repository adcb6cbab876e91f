package com.intellij.database.console.client;

import org.jetbrains.annotations.NotNull;

/** A client the user sees (a console, an editor), with a title. */
public interface VisibleSessionClient<S extends com.intellij.database.run.session.Session> extends SessionClient<S>, com.intellij.openapi.Disposable {
  /** The bus the results of the client's requests come on. */
  @NotNull com.intellij.database.DataBus.Consuming getMessageBus();

  @org.jetbrains.annotations.Nullable javax.swing.Icon getIcon();

  /** Whether the client can still run statements (its file, its view and its data source are there). */
  boolean isValid();

  /** Whether the session's view is shown when the client's statements start. */
  boolean getShowOnActivity();

  /** Whether the session closes by itself when this client, its last one, leaves. */
  boolean getAutoClose();

  /** The parent of what lives while the client's transaction does: the client itself unless it keeps one a transaction. */
  default @NotNull com.intellij.openapi.Disposable getTxDisposable() {
    return this;
  }
}
