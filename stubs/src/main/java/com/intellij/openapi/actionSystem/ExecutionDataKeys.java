// Stand-in for the host platform: data keys of runs.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.runners.ExecutionEnvironment;

public final class ExecutionDataKeys {
  private ExecutionDataKeys() {}

  public static final DataKey<ExecutionEnvironment> EXECUTION_ENVIRONMENT = DataKey.create("executionEnvironment");
}
