// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.host.HostVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.Set;

/** The folders a project's content lies in: here, the project's folder. */
public final class BaseProjectDirectories {
  private BaseProjectDirectories() {}

  public static Set<VirtualFile> getBaseDirectories(Project project) {
    return project.getBasePath() == null ? Set.of() : Set.of(HostVirtualFile.of(Path.of(project.getBasePath())));
  }
}
