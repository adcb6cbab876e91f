// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;

/** Builds an execution environment for a configuration. */
public final class ExecutionEnvironmentBuilder {
  private final Executor executor;
  private final RunConfiguration configuration;
  private ExecutionTarget target = ExecutionTarget.LOCAL;

  private ExecutionEnvironmentBuilder(Executor executor, RunConfiguration configuration) {
    this.executor = executor;
    this.configuration = configuration;
  }

  public static ExecutionEnvironmentBuilder create(Executor executor, RunConfiguration configuration) {
    return new ExecutionEnvironmentBuilder(executor, configuration);
  }

  public ExecutionEnvironmentBuilder target(ExecutionTarget target) {
    if (target != null) this.target = target;
    return this;
  }

  public ExecutionEnvironment build() {
    return new ExecutionEnvironment(executor, configuration, configuration.getProject(), target);
  }
}
