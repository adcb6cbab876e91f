// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;

/**
 * Runs any profile with the run executor that no other runner takes: its state's process in a console. A configuration
 * that suppresses the default run action is left to its own runners.
 */
public final class DefaultRunProgramRunner extends GenericProgramRunner<RunnerSettings> {
  @Override
  public String getRunnerId() {
    return "defaultRunRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && !(profile instanceof RunConfigurationWithSuppressedDefaultRunAction);
  }
}
