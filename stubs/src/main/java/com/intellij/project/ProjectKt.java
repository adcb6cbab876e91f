// Stand-in for the host platform: a project's settings store, for Java callers (a project here keeps its settings in .idea).
package com.intellij.project;

import com.intellij.openapi.components.IProjectStore;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class ProjectKt {
  private ProjectKt() {}

  /** Whether the project keeps its settings in a folder (.idea): every project with a folder here. */
  public static boolean isDirectoryBased(@NotNull Project project) {
    return project.getBasePath() != null;
  }

  public static @NotNull IProjectStore getStateStore(@NotNull Project project) {
    return ProjectStoreKt.getStateStore(project);
  }

  /** Whether the path is that settings file of the project. */
  public static boolean isEqualToProjectFileStorePath(@NotNull Project project, @NotNull Path path, @NotNull String fileSpec) {
    return isDirectoryBased(project) && getStateStore(project).getStorageManager().expandMacro(fileSpec).equals(path.toAbsolutePath().normalize());
  }
}
