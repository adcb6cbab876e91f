// Stand-in for the host platform: the path of a file under version control, which may exist or not.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilePath {
  @NotNull String getPath();

  @NotNull String getName();

  /** The file of the path, while it exists. */
  @Nullable VirtualFile getVirtualFile();
}
