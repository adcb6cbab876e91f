// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** Builds an execution environment for a configuration. */
public final class ExecutionEnvironmentBuilder {
  private final Executor executor;
  private RunProfile profile;
  private final Project project;
  private ExecutionTarget target = ExecutionTarget.LOCAL;
  private ProgramRunner<?> runner;
  private RunnerAndConfigurationSettings settings;

  private ExecutionEnvironmentBuilder(Project project, Executor executor, RunProfile profile) {
    this.executor = executor;
    this.profile = profile;
    this.project = project;
  }

  /** A builder of the project's runs with the executor; the profile is given next. */
  public ExecutionEnvironmentBuilder(Project project, Executor executor) {
    this(project, executor, null);
  }

  public ExecutionEnvironmentBuilder runProfile(RunProfile profile) {
    this.profile = profile;
    return this;
  }

  public static ExecutionEnvironmentBuilder create(Executor executor, RunConfiguration configuration) {
    return new ExecutionEnvironmentBuilder(configuration.getProject(), executor, configuration);
  }

  public static ExecutionEnvironmentBuilder create(Project project, Executor executor, RunProfile profile) {
    return new ExecutionEnvironmentBuilder(project, executor, profile);
  }

  /** A builder for the configuration the settings hold, with the first runner that can run it; throws when none can. */
  public static ExecutionEnvironmentBuilder create(Executor executor, RunnerAndConfigurationSettings settings) throws ExecutionException {
    ExecutionEnvironmentBuilder builder = create(executor, settings.getConfiguration());
    builder.settings = settings;
    return builder.activeTarget();
  }

  /** The same, or null when no runner can run the configuration. */
  public static ExecutionEnvironmentBuilder createOrNull(Executor executor, RunnerAndConfigurationSettings settings) {
    try {
      return create(executor, settings);
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  /** Runs on the project's active target, or the first target the configuration can run on. */
  public ExecutionEnvironmentBuilder activeTarget() {
    if (profile instanceof RunConfiguration configuration && project != null) {
      target = com.intellij.execution.ExecutionTargetManager.getInstance(project).findTarget(configuration);
    }
    return this;
  }

  public ExecutionEnvironmentBuilder target(ExecutionTarget target) {
    if (target != null) this.target = target;
    return this;
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) {
    this.runner = runner;
    return this;
  }

  public ExecutionEnvironmentBuilder runnerAndSettings(ProgramRunner<?> runner, RunnerAndConfigurationSettings settings) {
    this.runner = runner;
    this.settings = settings;
    return this;
  }

  /** The environment, with the first runner that can run the profile unless one was given. */
  public ExecutionEnvironment build() {
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, profile, project, target);
    environment.setRunner(runner != null ? runner : ProgramRunner.getRunner(executor.getId(), profile));
    environment.setRunnerAndConfigurationSettings(settings);
    return environment;
  }

  public ExecutionEnvironment build(ProgramRunner.Callback callback) {
    ExecutionEnvironment environment = build();
    environment.setCallback(callback);
    return environment;
  }

  /** Builds the environment and starts the run; throws when no runner can run the profile. */
  public void buildAndExecute() throws ExecutionException {
    ExecutionEnvironment environment = build();
    if (environment.getRunner() == null) throw new ExecutionException("no runner for " + profile.getName() + " with " + executor.getId());
    environment.getRunner().execute(environment);
  }
}
