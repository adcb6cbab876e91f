package com.intellij.database.connection.throwable.info;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** An error as the user is shown it: its message, the exception it came from and the fixes offered. */
public interface ErrorInfo {
  @Nls @NotNull String getMessage();

  @Nullable Throwable getOriginalThrowable();

  @NotNull List<Fix> getFixes();

  static @NotNull ErrorInfo create(@Nls @NotNull String message, @Nullable Throwable throwable, @NotNull List<Fix> fixes) {
    return new ErrorInfo() {
      @Override
      public @NotNull String getMessage() {
        return message;
      }

      @Override
      public @Nullable Throwable getOriginalThrowable() {
        return throwable;
      }

      @Override
      public @NotNull List<Fix> getFixes() {
        return fixes;
      }

      @Override
      public String toString() {
        return message;
      }
    };
  }

  /** The message of an exception and of its causes, as the driver reported them. */
  static @NotNull ErrorInfo create(@NotNull Throwable throwable) {
    StringBuilder sb = new StringBuilder();
    for (Throwable t = throwable; t != null && t.getCause() != t; t = t.getCause()) {
      String m = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
      if (sb.indexOf(m) >= 0) continue;
      if (!sb.isEmpty()) sb.append("\n");
      sb.append(t instanceof java.sql.SQLException e && e.getSQLState() != null ? "[" + e.getSQLState() + "] " + m : m);
    }
    return create(sb.toString(), throwable, List.of());
  }

  /** A way out of the error, offered as a link. */
  interface Fix {
    @Nls @NotNull String getName();

    void apply(@NotNull DataContext context);

    /** The key of the fix's link (a {@link java.awt.event.KeyEvent} code), or null for none. */
    default @Nullable Integer getMnemonic() {
      return null;
    }

    /** A silent fix is applied at once, without opening the data source's settings first. */
    default boolean isSilent() {
      return false;
    }
  }
}
