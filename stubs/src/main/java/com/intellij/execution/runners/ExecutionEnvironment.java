// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.concurrent.atomic.AtomicLong;

/** One execution: the executor, the profile being run, its project and target, the runner and the run's id. */
public class ExecutionEnvironment extends UserDataHolderBase {
  private static final AtomicLong ids = new AtomicLong();

  private final Executor executor;
  private final RunProfile runProfile;
  private final Project project;
  private final ExecutionTarget target;
  private ProgramRunner<?> runner;
  private RunnerAndConfigurationSettings settings;
  private RunnerSettings runnerSettings;
  private RunContentDescriptor contentToReuse;
  private ProgramRunner.Callback callback;
  private long executionId;
  private RunProfileState state;

  public ExecutionEnvironment(Executor executor, RunProfile runProfile, Project project, ExecutionTarget target) {
    this.executor = executor;
    this.runProfile = runProfile;
    this.project = project;
    this.target = target;
  }

  public Executor getExecutor() {
    return executor;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }

  public Project getProject() {
    return project;
  }

  public ExecutionTarget getExecutionTarget() {
    return target;
  }

  public ProgramRunner<?> getRunner() {
    return runner;
  }

  public void setRunner(ProgramRunner<?> runner) {
    this.runner = runner;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return settings;
  }

  public void setRunnerAndConfigurationSettings(RunnerAndConfigurationSettings settings) {
    this.settings = settings;
  }

  public RunnerSettings getRunnerSettings() {
    return runnerSettings;
  }

  public RunContentDescriptor getContentToReuse() {
    return contentToReuse;
  }

  public void setContentToReuse(RunContentDescriptor contentToReuse) {
    this.contentToReuse = contentToReuse;
  }

  public ProgramRunner.Callback getCallback() {
    return callback;
  }

  public void setCallback(ProgramRunner.Callback callback) {
    this.callback = callback;
  }

  /** The run's id; a new one is drawn the first time it is asked for. */
  public long getExecutionId() {
    if (executionId == 0) executionId = ids.incrementAndGet();
    return executionId;
  }

  public void setExecutionId(long executionId) {
    this.executionId = executionId;
  }

  /** The profile's state for this execution, made once. */
  public RunProfileState getState() throws ExecutionException {
    if (state == null) state = runProfile.getState(executor, this);
    return state;
  }
}
