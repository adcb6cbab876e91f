package com.jetbrains.cidr.execution;

import org.jetbrains.annotations.Nullable;

/**
 * An execution result set by the execution itself once it ends.
 */
public class TraceableExecutionResult<T> implements ExecutionResult<T> {
  private volatile @Nullable T myValue;
  private volatile @Nullable Throwable myException;

  public void set(@Nullable T value) {
    myValue = value;
  }

  public void setException(@Nullable Throwable exception) {
    myException = exception;
  }

  @Override
  public @Nullable T get() {
    return myValue;
  }

  @Override
  public @Nullable Throwable getException() {
    return myException;
  }
}
