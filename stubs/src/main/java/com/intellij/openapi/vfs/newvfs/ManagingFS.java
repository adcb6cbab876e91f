// Stand-in for the host platform.
package com.intellij.openapi.vfs.newvfs;

/** The virtual file system's manager. Here virtual files read and write the disk at once, so no update is ever pending. */
public final class ManagingFS {
  private static final ManagingFS INSTANCE = new ManagingFS();

  public static ManagingFS getInstance() {
    return INSTANCE;
  }

  /** Writes the updates not yet on disk: here there are none. */
  public void flushPendingUpdates() {
  }
}
