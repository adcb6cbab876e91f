// Stand-in for the data grid platform: an error with only a message (and maybe its exception).
package com.intellij.database.connection.throwable.info;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class SimpleErrorInfo {
  private SimpleErrorInfo() {
  }

  public static @NotNull ErrorInfo create(@Nls @NotNull String message) {
    return ErrorInfo.create(message, null, List.of());
  }

  public static @NotNull ErrorInfo create(@Nls @NotNull String message, @Nullable Throwable throwable) {
    return ErrorInfo.create(message, throwable, List.of());
  }

  public static @NotNull ErrorInfo create(@NotNull Throwable throwable) {
    return ErrorInfo.create(throwable);
  }
}
