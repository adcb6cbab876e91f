package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationFactory;

import org.jetbrains.annotations.NotNull;

/**
 * A build helper that also tells which kind of run configuration suits each of its targets (an application, a test
 * program of some framework, ...), so run configurations can be made for the targets.
 */
public abstract class CidrBuildConfigurationHelperWithTypeMapper<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>>
  extends CidrBuildConfigurationHelper<BC, TARGET> {
  /** The factory of the run configurations of the target. */
  public abstract @NotNull ConfigurationFactory getConfigurationFactory(@NotNull CidrBuildTarget<?> target);
}
