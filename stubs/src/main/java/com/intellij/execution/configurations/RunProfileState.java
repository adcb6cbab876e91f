// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** What running a configuration starts. */
public interface RunProfileState {
  /** Starts what the profile runs: its process, shown in a console. */
  com.intellij.execution.ExecutionResult execute(com.intellij.execution.Executor executor,
                                                 com.intellij.execution.runners.ProgramRunner<?> runner)
    throws com.intellij.execution.ExecutionException;
}
