// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.extensions.ExtensionPointName;

/** Runs a profile with an executor; registered at com.intellij.programRunner. */
public interface ProgramRunner<Settings> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  default boolean canRun(String executorId, RunProfile profile) {
    return false;
  }

  /** Starts the run the environment describes. */
  default void execute(ExecutionEnvironment environment) throws ExecutionException {
    throw new ExecutionException("runner " + getRunnerId() + " cannot execute");
  }

  /** The first registered runner that can run the profile with that executor; the host's default runner comes last. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    ProgramRunner<?> fallback = null;
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (!runner.canRun(executorId, profile)) continue;
      if (!(runner instanceof DefaultRunProgramRunner)) return runner;
      fallback = runner;
    }
    return fallback;
  }

  static ProgramRunner<?> findRunnerById(String id) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.getRunnerId().equals(id)) return runner;
    }
    return null;
  }

  /** Hears of the content a run shows, once it is shown. */
  interface Callback {
    void processStarted(com.intellij.execution.ui.RunContentDescriptor descriptor);
  }
}
