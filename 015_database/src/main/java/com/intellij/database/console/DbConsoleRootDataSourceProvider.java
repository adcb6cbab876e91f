/*
 * Finds the data source for a file: console files resolve it through DbVFSUtils, and any other
 * file through its per-file data source mapping.
 */
package com.intellij.database.console;

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.VirtualFileDataSourceProvider;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbConsoleRootDataSourceProvider extends VirtualFileDataSourceProvider {
  @Override
  public @Nullable DbDataSource getDataSource(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    if (DbVFSUtils.isConsoleFile(virtualFile)) {
      return DbVFSUtils.getDataSource(project, virtualFile);
    }
    else {
      LocalDataSource ds = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, virtualFile);
      // The mapping yields a LocalDataSource, so its unique id is looked up again through
      // DbPsiFacade. An unmapped file, or an id that DbPsiFacade does not find, gives null.
      return ds == null ? null : DbPsiFacade.getInstance(project).findDataSource(ds.getUniqueId());
    }
  }
}
