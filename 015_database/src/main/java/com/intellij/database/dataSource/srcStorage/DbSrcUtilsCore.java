package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/** What a source file of a database object tells: whether it is one, and of which data source and object. */
public final class DbSrcUtilsCore {
  private DbSrcUtilsCore() {
  }

  public static boolean isDbSrcFile(@Nullable VirtualFile file) {
    return getRelativePath(file) != null;
  }

  /** The path of the file (or folder) under the folder of the source files, or null when it is not there. */
  static @Nullable String getRelativePath(@Nullable VirtualFile file) {
    if (file == null) return null;
    Path path;
    try {
      path = Path.of(file.getPath()).toAbsolutePath().normalize();
    }
    catch (RuntimeException e) {
      return null;
    }
    Path root = DbSrcFileSystem.getRoot().toAbsolutePath().normalize();
    return path.startsWith(root) ? root.relativize(path).toString().replace('\\', '/') : null;
  }

  static @Nullable String relative(@NotNull String path) {
    Path p = Path.of(path).toAbsolutePath().normalize();
    Path root = DbSrcFileSystem.getRoot().toAbsolutePath().normalize();
    return p.startsWith(root) ? root.relativize(p).toString().replace('\\', '/') : path;
  }

  /** The object of the source file's path. */
  public static @Nullable ObjectPath getFullPath(@NotNull String path) {
    String relative = relative(path);
    return relative == null ? null : DbSrcFileSystemCore.processPath(relative, (project, dataSourceId, object, type) -> object);
  }

  /** The data source id of the source file, or of the data source's folder. */
  public static @Nullable String getDataSource(@Nullable VirtualFile file) {
    String relative = getRelativePath(file);
    String[] parts = relative == null ? new String[0] : relative.split("/");
    return parts.length < 2 ? null : DbSrcFileSystemCore.decode(parts[1]);
  }

  /** The element of the object whose source the file of the path is, when it is of the class. */
  public static @Nullable DbElement findDbElement(@NotNull Project project, @NotNull String path, @NotNull Class<?> elementClass) {
    String relative = relative(path);
    if (relative == null) return null;
    return DbSrcFileSystemCore.processPath(relative, (p, dataSourceId, object, type) -> {
      DbDataSource dataSource = DbPsiFacade.getInstance(project).findDataSource(dataSourceId);
      BasicModel model = dataSource == null ? null : ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      DasObject found = model == null ? null : DbSrcUtils.resolve(model, object);
      DbElement element = found == null ? null : dataSource.findElement(found);
      return elementClass.isInstance(element) ? element : null;
    });
  }
}
