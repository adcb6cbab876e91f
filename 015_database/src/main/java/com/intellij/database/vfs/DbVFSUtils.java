package com.intellij.database.vfs;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.ide.scratch.RootType;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which files belong to a data source: the consoles (scratch files in the database consoles' root, one folder a data
 * source named by its id) and the files of database objects ({@link DatabaseElementVirtualFileImpl}).
 */
public abstract class DbVFSUtils {
  public static @NotNull DbVFSUtils getInstance() {
    return ApplicationManager.getApplication().getService(DbVFSUtils.class);
  }

  public abstract @Nullable VirtualFile getConsoleVirtualFile(@NotNull DasDataSource dataSource);

  @Deprecated(since = "2026.2", forRemoval = true)
  public abstract @Nullable VirtualFile getQueryVirtualFile(@NotNull Project project, @NotNull LocalDataSource dataSource);

  public abstract boolean isJSAttachedToMongo(@NotNull Project project, @NotNull VirtualFile file);

  @Deprecated(since = "2026.2", forRemoval = true)
  public abstract boolean isStoredInQueryFolder(@NotNull VirtualFile file, @NotNull Project project);

  public static boolean isConsoleFile(@Nullable VirtualFile file) {
    return ScratchFileService.findRootType(file) instanceof DbConsoleRootTypeCore;
  }

  /** The folder of the data source a console file is in: the child of the consoles' root above the file. */
  public static @Nullable VirtualFile getDataSourceRoot(@Nullable VirtualFile file) {
    RootType rootType = ScratchFileService.findRootType(file);
    if (!(rootType instanceof DbConsoleRootTypeCore)) return null;
    String rootPath = ScratchFileService.getInstance().getRootPath(rootType);
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      VirtualFile parent = f.getParent();
      if (parent != null && parent.getPath().replace('\\', '/').equals(rootPath)) return f;
    }
    return null;
  }

  /** The id of the data source the file belongs to: a console's folder name or an object file's data source. */
  public static @Nullable String getDataSourceId(@Nullable VirtualFile file) {
    if (file instanceof DatabaseElementVirtualFileImpl dbFile) return dbFile.getDataSourceId();
    VirtualFile root = getDataSourceRoot(file);
    return root == null ? null : root.getName();
  }

  public static @Nullable DbDataSource getDataSource(@NotNull Project project, @Nullable VirtualFile file) {
    String id = getDataSourceId(file);
    return id == null ? null : DbPsiFacade.getInstance(project).findDataSource(id);
  }

  /** Whether the file holds an object's source: a database object's source file or its source kept on disk. */
  public static boolean isDdlVirtualFile(@Nullable VirtualFile file) {
    return file instanceof DatabaseElementSourceVirtualFileImpl || DbSrcUtilsCore.isDbSrcFile(file);
  }

  /** Whether the file is tied to a data source by where it is: a console or a database object's file. */
  public static boolean isAssociatedWithDataSource(@Nullable VirtualFile file) {
    return isConsoleFile(file) || file instanceof DatabaseElementVirtualFileImpl || DbSrcUtilsCore.isDbSrcFile(file);
  }

  /** Whether the file is tied to a data source and to a schema in it: the source of an object. */
  public static boolean isAssociatedWithDataSourceAndSchema(@Nullable VirtualFile file) {
    return isDdlVirtualFile(file);
  }

  public static boolean isMongo(@NotNull Project project, @NotNull VirtualFile file) {
    return getInstance().isJSAttachedToMongo(project, file);
  }
}
