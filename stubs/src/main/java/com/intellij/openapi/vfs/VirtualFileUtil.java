// Stand-in for the host platform: finds a file by a path that is absolute or relative to a root.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VirtualFileUtil {
  private VirtualFileUtil() {}

  public static VirtualFile resolveFromRootOrRelative(VirtualFile root, String relativeOrAbsolutePath) {
    if (relativeOrAbsolutePath == null) return null;
    if (Path.of(relativeOrAbsolutePath).isAbsolute()) return LocalFileSystem.getInstance().findFileByPath(relativeOrAbsolutePath);
    return root == null ? null : root.findFileByRelativePath(relativeOrAbsolutePath);
  }
}
