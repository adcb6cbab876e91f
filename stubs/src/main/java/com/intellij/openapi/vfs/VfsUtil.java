// Stand-in for the host platform.
package com.intellij.openapi.vfs;

import com.intellij.host.HostVirtualFile;
import java.io.File;
import java.nio.file.Path;

/** Converts between files on disk and virtual files. */
public final class VfsUtil {
  private VfsUtil() {}

  /** The virtual file of an existing file on disk, or null. */
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return file.exists() ? HostVirtualFile.of(file.toPath().toAbsolutePath().normalize()) : null;
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }

  /** The path of file under ancestor, with the separator given, or null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    Path base = Path.of(ancestor.getPath()).normalize();
    Path path = Path.of(file.getPath()).normalize();
    if (!path.startsWith(base)) return null;
    return base.relativize(path).toString().replace(File.separatorChar, separator);
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }
}
