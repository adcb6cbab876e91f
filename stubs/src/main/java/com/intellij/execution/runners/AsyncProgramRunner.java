// Stand-in for the host platform: a program runner whose run content comes later.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.concurrency.Promise;

/** Executes the profile's state and gives a promise of the content to show; the run starts once it is settled. */
public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    ExecutionManager.getInstance(environment.getProject()).startRunProfileWithPromise(environment, () -> execute(environment, state));
  }

  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;
}
