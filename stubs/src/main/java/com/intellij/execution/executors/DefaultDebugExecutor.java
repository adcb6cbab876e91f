// Stand-in for the host platform.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  private DefaultDebugExecutor() {
    super(EXECUTOR_ID);
  }

  public static Executor getDebugExecutorInstance() {
    return INSTANCE;
  }
}
