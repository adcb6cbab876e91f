// Stand-in for the host platform.
package com.intellij.ssh.nio;

import java.nio.file.FileSystems;
import java.nio.file.Path;

/** The file system of paths on an SSH host. */
public final class UnixSshFileSysProvider {
  private UnixSshFileSysProvider() {}

  /** Whether the path lies on another machine: it belongs to a file system other than this machine's. */
  public static boolean isRemotePath(Path path) {
    return path.getFileSystem() != FileSystems.getDefault();
  }
}
