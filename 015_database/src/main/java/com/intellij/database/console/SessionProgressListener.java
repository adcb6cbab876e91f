package com.intellij.database.console;

import com.intellij.database.console.session.DatabaseSessionStateListener;
import org.jetbrains.annotations.NotNull;

/** A session listener that hears each change of a session's state as progress to show. */
public abstract class SessionProgressListener extends DatabaseSessionStateListener.Adapter {
  @Override
  public void stateChanged(@NotNull ChangeEvent event) {
    updateProgress(event);
  }

  public abstract void updateProgress(@NotNull ChangeEvent event);
}
