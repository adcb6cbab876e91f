package com.jetbrains.cidr.execution.build.tasks;

import com.intellij.task.ProjectTask;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * A build task on a whole build configuration (clean it, install it).
 */
public interface CidrConfigurationTask extends ProjectTask {
  @NotNull CidrBuildConfiguration getBuildConfiguration();
}
