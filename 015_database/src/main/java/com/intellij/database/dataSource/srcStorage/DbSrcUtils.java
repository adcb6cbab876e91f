package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Finding and moving the source files of database objects. */
public final class DbSrcUtils {
  private DbSrcUtils() {
  }

  /** Where the data sources of the project (null: of the application) are kept. */
  public static @NotNull DataSourceStorage getDataSourceStorage(@Nullable Project project) {
    return project == null ? DataSourceStorage.getStorage() : DataSourceStorage.getProjectStorage(project);
  }

  public static @NotNull String getProjectId(@Nullable Project project) {
    return project == null ? DbSrcFileSystemCore.APP : project.getLocationHash();
  }

  /**
   * The project of the source file's (or folder's) path, absolute or under the folder of the source files: a null project for the
   * application's data sources; null when the path names no open project.
   */
  public static @Nullable Ref<Project> getProject(@NotNull String path) {
    String id = DbSrcUtilsCore.relative(path).replaceAll("^/+", "").split("/", 2)[0];
    if (DbSrcFileSystemCore.APP.equals(id)) return Ref.create(null);
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (project.getLocationHash().equals(id)) return Ref.create(project);
    }
    return null;
  }

  /** Whether the file is an object's source as the server had it (not the one edited). */
  public static boolean isOriginal(@NotNull VirtualFile file) {
    return Boolean.TRUE.equals(DbSrcFileSystem.processPath(file, (project, dataSourceId, object, type) -> type == DbSrcFileSystemCore.ItemType.ORIG));
  }

  /** The path of the source file of the data source's object. */
  public static @NotNull String getPath(@Nullable Project project, @NotNull LocalDataSource dataSource, @Nullable DasObject object,
                                        @Nullable DasModel model, @Nullable DbSrcFileSystemCore.ItemType type) {
    Project owner = dataSource.getStorageScope() == com.intellij.database.dataSource.DataSourceStorageScope.DSSS_APPLICATION ? null : project;
    return DbSrcFileSystem.getPath(owner, dataSource.getUniqueId(), object, model, type);
  }

  /** The source file of the object, when it has one. */
  public static @Nullable VirtualFile findDbSrcFile(@NotNull DbDataSource dataSource, @NotNull DasObject object, boolean create) {
    LocalDataSource local = dataSource.getDelegate() instanceof LocalDataSource l ? l : null;
    if (local == null) return null;
    String path = getPath(dataSource.getProject(), local, object, local.getModel(), DbSrcFileSystemCore.ItemType.SRC);
    VirtualFile file = DbSrcFileSystem.getInstance().findFileByPath(path);
    if (file != null || !create) return file;
    try {
      Path target = DbSrcFileSystem.getRoot().resolve(path);
      Files.createDirectories(target.getParent());
      Files.createFile(target);
      return com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(target);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The source file of the element's object, when it has one (made, empty, when asked). */
  public static @Nullable VirtualFile findDbSrcFile(@NotNull DbElement element, boolean create) {
    return element.getDelegate() instanceof DasObject object ? findDbSrcFile(element.getDataSource(), object, create) : null;
  }

  /** The model object of the source file's path in its data source (of the project, or of the path's own project), when it is of the class. */
  public static <T> @Nullable T findObject(@Nullable Project project, @NotNull String path, @NotNull Class<T> objectClass) {
    return DbSrcFileSystemCore.processPath(DbSrcUtilsCore.relative(path), (owner, dataSourceId, object, type) -> {
      Project p = project != null ? project : owner;
      DbDataSource dataSource = p == null ? null : DbPsiFacade.getInstance(p).findDataSource(dataSourceId);
      BasicModel model = dataSource == null ? null : ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      DasObject found = model == null ? null : resolve(model, object);
      return objectClass.isInstance(found) ? objectClass.cast(found) : null;
    });
  }

  /**
   * Puts the source files back to the server's text (their ORIG files) and forgets the base of a conflict; a file of an object the
   * server hasn't (no ORIG) is deleted with its base.
   */
  public static void revert(@NotNull Iterable<VirtualFile> files) throws IOException {
    DbSrcFileSystem fs = DbSrcFileSystem.getInstance();
    for (VirtualFile file : files) {
      if (!DbSrcUtilsCore.isDbSrcFile(file)) continue;
      VirtualFile src = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.SRC, false);
      VirtualFile orig = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false);
      VirtualFile base = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.USER_BASE, false);
      if (base != null) base.delete(DbSrcUtils.class);
      if (src == null) continue;
      if (orig == null) {
        src.delete(DbSrcUtils.class);
        continue;
      }
      String text = DbSrcFileStatus.getContent(orig, false);
      Document document = FileDocumentManager.getInstance().getCachedDocument(src);
      if (document != null && text != null) document.setText(text);
      src.setBinaryContent(orig.contentsToByteArray());
    }
  }

  /** Moves the data source's source files from the project's folder to another one (null: the application's). */
  public static void moveStorage(@NotNull LocalDataSource dataSource, @Nullable Project from, @Nullable Project to) throws IOException {
    Path source = DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(getProjectId(from), dataSource.getUniqueId(), null, null));
    if (!Files.exists(source)) return;
    Path target = DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(getProjectId(to), dataSource.getUniqueId(), null, null));
    Files.createDirectories(target.getParent());
    FileUtil.delete(target.toFile());
    Files.move(source, target);
  }

  /** The data source of the id in the project's storage (null: the application's). */
  public static @Nullable LocalDataSource findDataSource(@Nullable Project project, @Nullable String dataSourceId) {
    return getDataSourceStorage(project).getDataSourceById(dataSourceId);
  }

  /** The kind of the object whose source the file of the path is. */
  public static @Nullable ObjectKind getKind(@NotNull String path) {
    ObjectPath objectPath = DbSrcUtilsCore.getFullPath(path);
    return objectPath == null ? null : objectPath.getKind();
  }

  /** The object of the path in the model. */
  static @Nullable DasObject resolve(@NotNull BasicModel model, @NotNull ObjectPath path) {
    BasicElement current = model.getRoot();
    for (ObjectPath part : path.getPaths()) {
      if (part.getKind() == ObjectKind.ROOT) continue;
      BasicElement next = null;
      for (BasicElement child : current.getChildren()) {
        if (child.getKind() == part.getKind() && child.getName().equals(part.getName())) {
          next = child;
          break;
        }
      }
      if (next == null) return null;
      current = next;
    }
    return current;
  }
}
