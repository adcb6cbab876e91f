/*
 * Delegates console file lookup to the editor helper, and decides whether a JavaScript or console
 * file is tied to a MongoDB data source. The project argument of getQueryVirtualFile is ignored,
 * so it returns the same file as getConsoleVirtualFile. isStoredInQueryFolder returns false for
 * every file.
 */
package com.intellij.database.vfs;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbVFSUtilsImpl extends DbVFSUtils {
  @Override
  public @Nullable VirtualFile getConsoleVirtualFile(@NotNull DasDataSource dataSource) {
    return DatabaseEditorHelper.getConsoleVirtualFile(dataSource);
  }

  @Deprecated(since = "2026.2", forRemoval = true)
  @Override
  public @Nullable VirtualFile getQueryVirtualFile(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return DatabaseEditorHelper.getConsoleVirtualFile(dataSource);
  }

  @Override
  public boolean isJSAttachedToMongo(@NotNull Project project, @NotNull VirtualFile file) {
    // Console files get their data source through getDataSource. Plain .js files are checked first
    // against an open JDBC console and then against the per-file data source mapping.
    if (isConsoleFile(file)) {
      DbDataSource ds = getDataSource(project, file);
      return ds != null && ds.getDbms().isMongo();
    } else if (file.getExtension() != null && file.getExtension().equals("js")) {
      JdbcConsole console = JdbcConsoleProvider.getConsole(project, file);
      if (console != null) {
        return console.getDataSource().getDbms().isMongo();
      }
      // ReadAction.compute runs the mapping lookup under the platform read lock, so callers need
      // not hold it themselves.
      LocalDataSource ds = ReadAction.compute(() -> DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file));
      return ds != null && ds.getDbms().isMongo();
    }
    return false;
  }

  @Deprecated(since = "2026.2", forRemoval = true)
  @Override
  public boolean isStoredInQueryFolder(@NotNull VirtualFile file, @NotNull Project project) {
    return false;
  }
}
