// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.openapi.util.Key;

/** What the run framework keeps on a run's content and build descriptors. */
public final class ExecutionManagerImpl {
  /** The session a run's content belongs to, so that a later run of the same session reuses it. */
  public static final Key<Object> EXECUTION_SESSION_ID_KEY = Key.create("EXECUTION_SESSION_ID_KEY");

  private static final ThreadLocal<com.intellij.openapi.actionSystem.DataContext> ENVIRONMENT_DATA_CONTEXT = new ThreadLocal<>();

  private ExecutionManagerImpl() {}

  /** Runs the task with the data context that the macros it expands may read; the previous one comes back after. */
  public static <T> T withEnvironmentDataContext(com.intellij.openapi.actionSystem.DataContext dataContext,
                                                 java.util.function.Supplier<T> task) {
    com.intellij.openapi.actionSystem.DataContext previous = ENVIRONMENT_DATA_CONTEXT.get();
    ENVIRONMENT_DATA_CONTEXT.set(dataContext);
    try {
      return task.get();
    }
    finally {
      ENVIRONMENT_DATA_CONTEXT.set(previous);
    }
  }
}
