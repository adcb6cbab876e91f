package com.jetbrains.cidr.execution;

import org.jetbrains.annotations.Nullable;

/**
 * What an execution gave: its value, or the error it ended with.
 */
public interface ExecutionResult<T> {
  @Nullable T get();

  @Nullable Throwable getException();
}
