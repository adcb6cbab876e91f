// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.host.HostVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;
import java.nio.file.Path;

/** Project helpers. */
public final class ProjectUtil {
  private ProjectUtil() {}

  /** The project's base folder, or null when it has none. */
  public static VirtualFile guessProjectDir(Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? null : HostVirtualFile.of(Path.of(basePath));
  }
}
