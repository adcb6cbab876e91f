package com.intellij.database.dataSource;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** How the consoles and editors of a data source share connections. */
public enum ConnectionMode {
  /** Each console (and each data editor) has its own session. */
  SESSION_PER_CONSOLE("Session per console"),
  /** All of them share one session. */
  SINGLE_SESSION("Single session");

  public static final ConnectionMode DEFAULT_CONNECTION_MODE = SESSION_PER_CONSOLE;

  private final String myDisplayValue;

  ConnectionMode(@NotNull String displayValue) {
    myDisplayValue = displayValue;
  }

  public @Nls @NotNull String getDisplayValue() {
    return myDisplayValue;
  }
}
