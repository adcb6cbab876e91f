package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.TextRevisionNumber;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.impl.FileStatusProvider;
import com.intellij.openapi.vcs.impl.VcsBaseContentProvider;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DbSrcFileStatusProvider implements FileStatusProvider, VcsBaseContentProvider {
  @Override
  public FileStatus getFileStatus(@NotNull VirtualFile virtualFile) {
    // Returning null for directories and foreign files leaves their status to other providers.
    if (virtualFile.isDirectory() || !DbSrcUtilsCore.isDbSrcFile(virtualFile)) return null;
    FileStatus status = DbSrcChangesTracker.getFileStatuses().getStatus(virtualFile).getStatus();
    // A file with no recorded change is reported as unchanged rather than unknown.
    return status != null ? status : FileStatus.NOT_CHANGED;
  }

  @Override
  public @Nullable BaseContent getBaseRevision(@NotNull VirtualFile file) {
    // prefer the user base, then the original, then the source satellite
    VirtualFile base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.USER_BASE, false);
    if (base == null) {
      base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false);
    }
    if (base == null) {
      base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.SRC, false);
    }
    // Copied into a final local so the anonymous class below can capture it.
    VirtualFile baseFile = base;
    // With no satellite of any type there is nothing to diff against.
    if (baseFile == null) return null;
    return new BaseContent() {
      // Keyed on the satellite's modification stamp, so the revision changes whenever the base
      // file is rewritten.
      private final @NotNull VcsRevisionNumber myRevisionNumber = new TextRevisionNumber("remote " + baseFile.getModificationStamp());

      @Override
      public @NotNull VcsRevisionNumber getRevisionNumber() {
        return myRevisionNumber;
      }

      @Override
      public @Nullable String loadContent() {
        return DbSrcFileStatus.Companion.getContent(baseFile, false);
      }
    };
  }

  @Override
  public boolean isSupported(@NotNull VirtualFile file) {
    return DbSrcUtilsCore.isDbSrcFile(file);
  }
}
