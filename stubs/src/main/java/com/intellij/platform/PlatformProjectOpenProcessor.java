// Stand-in for the host platform.
package com.intellij.platform;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;

public final class PlatformProjectOpenProcessor {
  private PlatformProjectOpenProcessor() {}

  /** Whether the project is new: its folder holds no project settings folder (.idea). */
  public static boolean isNewProject(Project project) {
    return !Files.isDirectory(Path.of(project.getBasePath(), ".idea"));
  }
}
