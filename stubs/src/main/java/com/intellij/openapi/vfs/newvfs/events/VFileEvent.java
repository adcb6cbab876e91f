// Stand-in for the host platform.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A change of a file on disk: its path (with '/'), and its virtual file while it exists. */
public abstract class VFileEvent {
  private final String path;

  protected VFileEvent(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public VirtualFile getFile() {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + path + "]";
  }
}
