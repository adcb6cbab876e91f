// Stand-in for the host platform: gives the text a changed file is compared with (its base revision).
package com.intellij.openapi.vcs.impl;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VcsBaseContentProvider {
  @Nullable BaseContent getBaseRevision(@NotNull VirtualFile file);

  boolean isSupported(@NotNull VirtualFile file);

  interface BaseContent {
    @NotNull VcsRevisionNumber getRevisionNumber();

    @Nullable String loadContent();
  }
}
