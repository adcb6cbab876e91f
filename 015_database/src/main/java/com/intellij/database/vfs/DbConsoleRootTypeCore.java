package com.intellij.database.vfs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The scratch root of the database consoles: one folder a data source, named by its id. */
public interface DbConsoleRootTypeCore {
  /** The folder of the data source's consoles. */
  @NotNull String getContentRootPath(@NotNull String dataSourceId);

  /** The name shown for a console file or folder; with the data source's name when asked. */
  @Nullable String substituteName(@NotNull Project project, @NotNull VirtualFile file, boolean appendDataSourceName);
}
