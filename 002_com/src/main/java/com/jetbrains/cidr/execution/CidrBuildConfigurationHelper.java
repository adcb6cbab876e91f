package com.jetbrains.cidr.execution;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * The build targets of a kind of C/C++ project and their build configurations, as the run configurations see them.
 */
public abstract class CidrBuildConfigurationHelper<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>> {
  public abstract @NotNull List<TARGET> getTargets();

  /** The name of the project the targets belong to, as build target data names it. */
  public @NotNull String getProjectName() {
    return "";
  }

  public @Nullable TARGET findTarget(@Nullable BuildTargetData data) {
    if (data == null) return null;
    return ContainerUtil.find(getTargets(), target -> data.matches(getProjectName(), target));
  }

  /** The target a program is run from: an executable one. */
  public @Nullable TARGET findRunTarget(@Nullable BuildTargetData data) {
    TARGET target = findTarget(data);
    return target != null && target.isExecutable() ? target : null;
  }

  /** The target's build configuration of that name; the target's default one when no name is given. */
  public @Nullable BC findConfiguration(@Nullable TARGET target, @Nullable String configurationName) {
    if (target == null) return null;
    if (configurationName == null) return getDefaultConfiguration(target);
    return ContainerUtil.find(target.getBuildConfigurations(), configuration -> configurationName.equals(configuration.getName()));
  }

  public @Nullable BC getDefaultConfiguration(@Nullable TARGET target) {
    if (target == null) return null;
    List<BC> configurations = target.getBuildConfigurations();
    return configurations.isEmpty() ? null : configurations.get(0);
  }

  /** The targets whose programs a configuration that builds the target can run: the executable ones. */
  public @Unmodifiable @NotNull List<TARGET> getRunTargets(@Nullable TARGET buildTarget) {
    return ContainerUtil.filter(getTargets(), TARGET::isExecutable);
  }

  public boolean allowEditBuildConfiguration() {
    return true;
  }

  public boolean hasTargetsInSeveralProjects() {
    return false;
  }
}
