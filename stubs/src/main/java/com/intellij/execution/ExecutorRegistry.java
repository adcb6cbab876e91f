// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;

/** The executors (run, debug) by id. */
public final class ExecutorRegistry {
  private static final ExecutorRegistry INSTANCE = new ExecutorRegistry();

  public static ExecutorRegistry getInstance() {
    return INSTANCE;
  }

  public Executor getExecutorById(String executorId) {
    if (DefaultRunExecutor.EXECUTOR_ID.equals(executorId)) return DefaultRunExecutor.getRunExecutorInstance();
    if (DefaultDebugExecutor.EXECUTOR_ID.equals(executorId)) return DefaultDebugExecutor.getDebugExecutorInstance();
    return null;
  }
}
