/*
 * Maps a file that belongs to a valid JDBC console to that console's data source; any other file
 * yields null.
 */
package com.intellij.database.console;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.VirtualFileDataSourceProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JdbcConsoleDataSourceProvider extends VirtualFileDataSourceProvider {
  @Override
  public @Nullable DbDataSource getDataSource(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    JdbcConsole console = JdbcConsoleProvider.getValidConsole(project, virtualFile);
    // Converts the console's data source into the project's DbDataSource form.
    return console == null ? null : DbImplUtilCore.getDbDataSource(project, console.getDataSource());
  }
}
