package com.intellij.database.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A script's output and errors. */
public interface ScriptLogger {
  void print(@NotNull String message);

  void error(@NotNull String message);

  void error(@NotNull String message, @Nullable Throwable th);
}
