package com.intellij.database.dataSource.srcStorage.backend;

import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;

/** The source storages of the data sources of a project (null: of the application). */
public final class DbSrcStorageManager {
  private final String myProjectId;

  private DbSrcStorageManager(@NotNull String projectId) {
    myProjectId = projectId;
  }

  public static @NotNull DbSrcStorageManager getInstance(@Nullable Project project) {
    return new DbSrcStorageManager(DbSrcUtils.getProjectId(project));
  }

  /** The data source's storage; null when it has none yet and none is to be made. */
  public @Nullable DbSrcStorage getStorage(@NotNull String dataSourceId, boolean create) {
    boolean exists = Files.isDirectory(DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(myProjectId, dataSourceId, null, null)));
    return exists || create ? new DbSrcStorage(myProjectId, dataSourceId) : null;
  }
}
