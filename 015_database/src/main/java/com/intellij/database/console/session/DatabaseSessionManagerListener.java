package com.intellij.database.console.session;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/** Hears of sessions opened and closed. */
public interface DatabaseSessionManagerListener extends EventListener {
  void sessionOpened(@NotNull DatabaseSession session);

  void sessionClosed(@NotNull DatabaseSession session);
}
