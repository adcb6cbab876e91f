// Stand-in for the host platform: visits a file and, while it says so, the children of the folders below it.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public abstract class VirtualFileVisitor<T> {
  /** Whether the children of the file (a folder) are visited too. */
  public boolean visitFile(@NotNull VirtualFile file) {
    return true;
  }

  /** Called after the children of a folder whose children were visited. */
  public void afterChildrenVisited(@NotNull VirtualFile file) {
  }
}
