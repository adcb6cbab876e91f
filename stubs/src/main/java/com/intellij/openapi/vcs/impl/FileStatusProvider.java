// Stand-in for the host platform: gives the version-control status of the files it knows (null: another's file).
package com.intellij.openapi.vcs.impl;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileStatusProvider {
  @Nullable FileStatus getFileStatus(@NotNull VirtualFile virtualFile);
}
