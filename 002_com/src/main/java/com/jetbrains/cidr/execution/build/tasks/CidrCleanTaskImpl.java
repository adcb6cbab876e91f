package com.jetbrains.cidr.execution.build.tasks;

import com.jetbrains.cidr.execution.CidrBuildConfiguration;

import org.jetbrains.annotations.NotNull;

public class CidrCleanTaskImpl extends CidrAbstractConfigurationTask implements CidrCleanTask {
  public CidrCleanTaskImpl(@NotNull CidrBuildConfiguration buildConfiguration) {
    super(buildConfiguration);
  }

  @Override
  public @NotNull String getPresentableName() {
    return "Clean '" + getBuildConfiguration().getName() + "'";
  }
}
