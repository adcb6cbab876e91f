package com.intellij.database.dataSource.srcStorage.backend;

import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The source texts of one data source's objects: the user's (SRC), the server's (ORIG) and the base the user started from
 * (USER_BASE), kept as the files of DbSrcFileSystem in the data source's folder.
 */
public final class DbSrcStorage {
  private final String myProjectId;
  private final String myDataSourceId;

  DbSrcStorage(@NotNull String projectId, @NotNull String dataSourceId) {
    myProjectId = projectId;
    myDataSourceId = dataSourceId;
  }

  private @NotNull Path file(@NotNull ObjectPath path, @NotNull DbSrcFileSystemCore.ItemType type) {
    return DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(myProjectId, myDataSourceId, path, type));
  }

  /** The object's text of the type; null when there is none. */
  public @Nullable String getContent(@NotNull ObjectPath path, @NotNull DbSrcFileSystemCore.ItemType type) throws IOException {
    Path file = file(path, type);
    return Files.exists(file) ? Files.readString(file) : null;
  }

  /** Makes the text the user's source of the object (none: the source file is removed). */
  public void putUserContent(@NotNull ObjectPath path, @Nullable String content) throws IOException {
    Path file = file(path, DbSrcFileSystemCore.ItemType.SRC);
    if (content == null) Files.deleteIfExists(file);
    else Files.writeString(Files.createDirectories(file.getParent()).resolve(file.getFileName()), content);
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
  }

  /** Forgets the base the user started from: the object's source is no longer in conflict with the server's. */
  public void removeBaseContent(@NotNull ObjectPath path) throws IOException {
    Files.deleteIfExists(file(path, DbSrcFileSystemCore.ItemType.USER_BASE));
  }
}
