// Stand-in for the host platform.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  private DefaultRunExecutor() {
    super(EXECUTOR_ID);
  }

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }
}
