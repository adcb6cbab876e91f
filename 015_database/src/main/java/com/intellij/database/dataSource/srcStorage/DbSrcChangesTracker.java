package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Arrays;

/** The changes of the source files of database objects against what the server had. */
public class DbSrcChangesTracker {
  private static final FileStatuses STATUSES = new FileStatuses();

  public static @NotNull FileStatuses getFileStatuses() {
    return STATUSES;
  }

  /** The statuses of source files: a file with no server's copy is added, one that differs from it is modified. */
  public static final class FileStatuses {
    public @NotNull Entry getStatus(@NotNull VirtualFile file) {
      if (!DbSrcUtilsCore.isDbSrcFile(file)) return new Entry(null);
      VirtualFile orig = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false);
      if (orig == null || orig.equals(file)) return new Entry(orig == null ? FileStatus.ADDED : FileStatus.NOT_CHANGED);
      try {
        return new Entry(Arrays.equals(file.contentsToByteArray(), orig.contentsToByteArray()) ? FileStatus.NOT_CHANGED : FileStatus.MODIFIED);
      }
      catch (IOException e) {
        return new Entry(FileStatus.UNKNOWN);
      }
    }
  }

  /** The status of one file (null: not a source file). */
  public static final class Entry {
    private final @Nullable FileStatus myStatus;

    Entry(@Nullable FileStatus status) {
      myStatus = status;
    }

    public @Nullable FileStatus getStatus() {
      return myStatus;
    }
  }
}
