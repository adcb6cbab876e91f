package com.intellij.database.util;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Collects the errors of an operation, and the fixes they offer, for a summary shown afterwards. */
public class ErrorHandler {
  private final List<ErrorInfo> myErrors = new ArrayList<>();
  private final List<ErrorInfo.Fix> myFixes = new ArrayList<>();

  public synchronized void add(@NotNull ErrorInfo info) {
    myErrors.add(info);
    myFixes.addAll(info.getFixes());
  }

  public void addError(@Nullable String message, @NotNull Throwable throwable) {
    ErrorInfo info = ErrorInfo.create(throwable);
    add(message == null ? info : ErrorInfo.create(message + "\n" + info.getMessage(), throwable, info.getFixes()));
  }

  public synchronized boolean hasErrors() {
    return !myErrors.isEmpty();
  }

  public synchronized @NotNull List<ErrorInfo> getErrors() {
    return new ArrayList<>(myErrors);
  }

  public @NotNull List<ErrorInfo.Fix> getFixes() {
    return myFixes;
  }

  /** The messages of the errors, one a paragraph. */
  public synchronized @NotNull String getSummary() {
    StringBuilder sb = new StringBuilder();
    for (ErrorInfo error : myErrors) {
      if (!sb.isEmpty()) sb.append("\n\n");
      sb.append(error.getMessage());
    }
    return sb.toString();
  }
}
