// Stand-in for the data grid platform: a warning a statement produced (SQLWarning or DBMS output).
package com.intellij.database.connection.throwable.info;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarningInfo {
  private final String myMessage;
  private final Throwable myThrowable;

  public WarningInfo(@Nls @NotNull String message, @Nullable Throwable throwable) {
    myMessage = message;
    myThrowable = throwable;
  }

  public WarningInfo(@Nls @NotNull String message) {
    this(message, null);
  }

  public @Nls @NotNull String getMessage() {
    return myMessage;
  }

  public @Nullable Throwable getOriginalThrowable() {
    return myThrowable;
  }

  @Override
  public String toString() {
    return myMessage;
  }
}
