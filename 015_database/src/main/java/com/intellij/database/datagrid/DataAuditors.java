// Stand-in for the data grid platform: auditors that print what happens (the output of scripts, to a console or a log).
package com.intellij.database.datagrid;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.execution.ui.ConsoleViewContentType;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataAuditors {
  private DataAuditors() {
  }

  /** An auditor that prints messages, warnings and errors somewhere (lines of text with a content type). */
  public abstract static class PrintingAdapter implements DataAuditor {
    public abstract void rawPrint(@NotNull String text, @NotNull ConsoleViewContentType type);

    public void println(@NotNull String text, @NotNull ConsoleViewContentType type) {
      rawPrint(text + "\n", type);
    }

    public void print(@Nls @Nullable String message) {
      println(message == null ? "" : message, ConsoleViewContentType.NORMAL_OUTPUT);
    }

    public void warn(@Nls @NotNull String message) {
      println(message, ConsoleViewContentType.LOG_WARNING_OUTPUT);
    }

    public void error(@Nls @NotNull String message) {
      println(message, ConsoleViewContentType.ERROR_OUTPUT);
    }

    public void error(@NotNull ErrorInfo info) {
      error(info.getMessage());
    }

    public void error(@NotNull Throwable t) {
      error(ErrorInfo.create(t));
    }

    @Override
    public void print(@NotNull DataRequest.Context context, @Nullable String message) {
      print(message);
    }

    @Override
    public void warn(@NotNull DataRequest.Context context, @NotNull WarningInfo info) {
      warn(info.getMessage());
    }

    @Override
    public void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
      error(errorInfo);
    }
  }
}
