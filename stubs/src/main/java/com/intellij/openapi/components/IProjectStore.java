// Stand-in for the host platform: a folder-based project's settings store (.idea).
package com.intellij.openapi.components;

import java.nio.file.Path;

/** The project's settings file; its folder is the project's settings folder. */
public record IProjectStore(Path projectFilePath) {
  public Path getProjectFilePath() {
    return projectFilePath;
  }

  /** The settings folder's files. */
  public StateStorageManager getStorageManager() {
    return new StateStorageManager(projectFilePath.getParent());
  }
}
