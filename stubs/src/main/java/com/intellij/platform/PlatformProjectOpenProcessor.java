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

  /** Whether this run made the project: its settings folder is younger than the program. */
  public static boolean isNewlyCreatedProject(Project project) {
    try {
      java.nio.file.attribute.FileTime created = Files.readAttributes(Path.of(project.getBasePath(), ".idea"),
                                                                       java.nio.file.attribute.BasicFileAttributes.class).creationTime();
      return created.toMillis() >= java.lang.management.ManagementFactory.getRuntimeMXBean().getStartTime();
    }
    catch (java.io.IOException e) {
      return true;
    }
  }
}
