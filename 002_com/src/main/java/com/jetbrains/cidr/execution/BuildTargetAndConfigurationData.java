package com.jetbrains.cidr.execution;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run configuration builds: a target, and the name of the build configuration of that target (none: the
 * target's default one).
 */
public final class BuildTargetAndConfigurationData {
  public final @Nullable BuildTargetData target;
  public final @Nullable String configurationName;

  public BuildTargetAndConfigurationData(@Nullable BuildTargetData target, @Nullable String configurationName) {
    this.target = target;
    this.configurationName = configurationName;
  }

  public BuildTargetAndConfigurationData(@Nullable CidrBuildTarget<?> target, @Nullable CidrBuildConfiguration configuration) {
    this(target == null ? null : new BuildTargetData(target), configuration == null ? null : configuration.getName());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BuildTargetAndConfigurationData that && Objects.equals(target, that.target) &&
           Objects.equals(configurationName, that.configurationName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(target, configurationName);
  }
}
