/*
 * Supplies file status and base content for database source files. Status comes from the shared
 * status map. Base content is read from the first satellite file found, trying USER_BASE, then
 * ORIG, then SRC.
 */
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
    if (!virtualFile.isDirectory() && isSupported(virtualFile)) {
      // A missing status becomes NOT_CHANGED, so a supported non-directory file always gets a
      // status.
      FileStatus status = DbSrcChangesTracker.getFileStatuses().getStatus(virtualFile).getStatus();
      return status != null ? status : FileStatus.NOT_CHANGED;
    }
    // Directories and unsupported files get no status from this provider.
    return null;
  }

  @Nullable
  @Override
  public BaseContent getBaseRevision(@NotNull VirtualFile file) {
    VirtualFile base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.USER_BASE, false);
    if (base == null) base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false);
    if (base == null) base = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.SRC, false);
    // Effectively final copy so the anonymous class can capture it.
    VirtualFile baseFile = base;
    if (baseFile == null) return null;
    return new BaseContent() {
      // Built once from the base file's modification stamp when the content object is created,
      // e.g. stamp 42 gives "remote 42", so a changed base yields a new number.
      private final VcsRevisionNumber myRevisionNumber = new TextRevisionNumber("remote " + baseFile.getModificationStamp());

      @NotNull
      @Override
      public VcsRevisionNumber getRevisionNumber() {
        return myRevisionNumber;
      }

      @Nullable
      @Override
      public String loadContent() {
        // Read on each call, from the base file as it is at that moment.
        return DbSrcFileStatus.Companion.getContent(baseFile, false);
      }
    };
  }

  @Override
  public boolean isSupported(@NotNull VirtualFile file) {
    return DbSrcUtilsCore.isDbSrcFile(file);
  }
}
