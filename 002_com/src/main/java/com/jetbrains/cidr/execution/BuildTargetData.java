package com.jetbrains.cidr.execution;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names a build target, so that a run configuration keeps it across changes of the targets: the target's name and,
 * when known, the name of the project it belongs to.
 */
public final class BuildTargetData {
  public final @Nullable String projectName;
  public final @NotNull String targetName;

  public BuildTargetData(@Nullable String projectName, @NotNull String targetName) {
    this.projectName = projectName;
    this.targetName = targetName;
  }

  public BuildTargetData(@NotNull CidrBuildTarget<?> target) {
    this(null, target.getName());
  }

  /** Whether the target is the one named: same name, and same project when both know it (a helper's "" knows none). */
  public boolean matches(@NotNull String projectName, @NotNull CidrBuildTarget<?> target) {
    return targetName.equals(target.getName()) && (this.projectName == null || projectName.isEmpty() || this.projectName.equals(projectName));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BuildTargetData that && targetName.equals(that.targetName) && Objects.equals(projectName, that.projectName);
  }

  @Override
  public int hashCode() {
    return targetName.hashCode();
  }

  @Override
  public String toString() {
    return projectName == null ? targetName : projectName + "/" + targetName;
  }
}
