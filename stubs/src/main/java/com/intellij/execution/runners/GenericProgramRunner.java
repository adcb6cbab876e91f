// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

/** A runner that executes the profile's state and shows what it gives in the run content. */
public abstract class GenericProgramRunner<Settings> implements ProgramRunner<Settings> {
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    ExecutionManager.getInstance(environment.getProject()).startRunProfile(environment, () -> doExecute(state, environment));
  }

  /** Executes the state: the process in a console, shown as the run's content. */
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                    result.getExecutionConsole() != null ? result.getExecutionConsole().getComponent() : null,
                                    environment.getRunProfile().getName());
  }
}
