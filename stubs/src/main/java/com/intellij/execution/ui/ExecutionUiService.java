// Stand-in for the host platform: shows what a run gives.
package com.intellij.execution.ui;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.runners.ExecutionEnvironment;

/** Makes the run content of an execution's console and process. */
public class ExecutionUiService {
  private static final ExecutionUiService INSTANCE = new ExecutionUiService();

  public static ExecutionUiService getInstance() {
    return INSTANCE;
  }

  /** The content of the result's console and process, named after the run profile; null without a result. */
  public RunContentDescriptor showRunContent(ExecutionResult executionResult, ExecutionEnvironment environment) {
    if (executionResult == null) return null;
    ExecutionConsole console = executionResult.getExecutionConsole();
    return new RunContentDescriptor(console, executionResult.getProcessHandler(), console != null ? console.getComponent() : null,
                                    environment.getRunProfile().getName());
  }
}
