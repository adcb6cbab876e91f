package com.jetbrains.cidr.execution;

import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program a run configuration runs: the one a build target makes, or a file given by its path.
 */
public final class ExecutableData {
  private static final String RUN_TARGET_PROJECT_NAME = "RUN_TARGET_PROJECT_NAME";
  private static final String RUN_TARGET_NAME = "RUN_TARGET_NAME";
  private static final String RUN_PATH = "RUN_PATH";

  public final @Nullable BuildTargetData target;
  public final @Nullable String path;

  public ExecutableData(@NotNull BuildTargetData target) {
    this.target = target;
    this.path = null;
  }

  public ExecutableData(@NotNull String path) {
    this.target = null;
    this.path = path;
  }

  /** Null when the element names no program. */
  public static @Nullable ExecutableData loadExternal(@NotNull Element element) {
    String path = element.getAttributeValue(RUN_PATH);
    if (path != null) return new ExecutableData(path);
    String targetName = element.getAttributeValue(RUN_TARGET_NAME);
    if (targetName == null) return null;
    return new ExecutableData(new BuildTargetData(element.getAttributeValue(RUN_TARGET_PROJECT_NAME), targetName));
  }

  public void writeExternal(@NotNull Element element) {
    if (path != null) {
      element.setAttribute(RUN_PATH, path);
    }
    else if (target != null) {
      if (target.projectName != null) element.setAttribute(RUN_TARGET_PROJECT_NAME, target.projectName);
      element.setAttribute(RUN_TARGET_NAME, target.targetName);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExecutableData that && Objects.equals(target, that.target) && Objects.equals(path, that.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(target, path);
  }
}
