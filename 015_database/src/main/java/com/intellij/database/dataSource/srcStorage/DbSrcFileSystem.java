package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.ObjectPaths;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The source files of database objects, kept in the "database-src" folder of the program's configuration. */
public final class DbSrcFileSystem extends DbSrcFileSystemCore {
  private static final DbSrcFileSystem INSTANCE = new DbSrcFileSystem();

  private DbSrcFileSystem() {
  }

  public static @NotNull DbSrcFileSystem getInstance() {
    return INSTANCE;
  }

  /** The folder the files are in. */
  public static @NotNull Path getRoot() {
    return Path.of(PathManager.getConfigPath(), "database-src");
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  /** The file of the path (relative to the root), when it exists. */
  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    Path file = getRoot().resolve(path.replaceAll("^/+", ""));
    return Files.exists(file) ? LocalFileSystem.getInstance().findFileByNioFile(file) : null;
  }

  /** The file of the object's source of the type (null project: the application's data sources). */
  public static @NotNull String getPath(@Nullable Project project, @Nullable String dataSourceId, @Nullable DasObject object,
                                        @Nullable DasModel model, @Nullable ItemType type) {
    return getPath(DbSrcUtils.getProjectId(project), dataSourceId, object == null ? null : ObjectPaths.of(object), type);
  }

  /** The folder of the data source's files (null project: the application's data sources), as the files' paths begin. */
  public static @NotNull String getDataSourcePath(@Nullable Project project, @Nullable String dataSourceId) {
    return getRoot().resolve(getPath(DbSrcUtils.getProjectId(project), dataSourceId, null, null)).toString();
  }

  /** The file of the same object as the given one, of another type; it is made (empty) when asked and missing. */
  public @Nullable VirtualFile getSatelliteFile(@NotNull VirtualFile file, @NotNull ItemType type, boolean create) {
    String relative = DbSrcUtilsCore.getRelativePath(file);
    if (relative == null) return null;
    String path = processPath(relative, (project, dataSourceId, object, t) -> getPath(DbSrcUtils.getProjectId(project), dataSourceId, object, type));
    if (path == null) return null;
    VirtualFile found = findFileByPath(path);
    if (found != null || !create) return found;
    try {
      Path target = getRoot().resolve(path);
      Files.createDirectories(target.getParent());
      Files.createFile(target);
      return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(target);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The source file (SRC) of the same object as a server's copy (ORIG) or base (USER_BASE) file, when satellites are asked for
   * (made when missing if asked, as getSatelliteFile); the source file itself unless only another one is asked for; else null.
   */
  public @Nullable VirtualFile getBaseFile(@NotNull VirtualFile file, boolean satellites, boolean create, boolean otherOnly) {
    ItemType type = processPath(file, (project, dataSourceId, object, t) -> t);
    if (type == null || type == ItemType.SRC) return type == null || otherOnly ? null : file;
    return satellites ? getSatelliteFile(file, ItemType.SRC, create) : null;
  }
}
