package com.jetbrains.cidr.execution.build.tasks;

import com.jetbrains.cidr.execution.CidrBuildConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * A task on one build configuration.
 */
public abstract class CidrAbstractConfigurationTask implements CidrConfigurationTask {
  private final @NotNull CidrBuildConfiguration myBuildConfiguration;

  protected CidrAbstractConfigurationTask(@NotNull CidrBuildConfiguration buildConfiguration) {
    myBuildConfiguration = buildConfiguration;
  }

  @Override
  public @NotNull CidrBuildConfiguration getBuildConfiguration() {
    return myBuildConfiguration;
  }
}
