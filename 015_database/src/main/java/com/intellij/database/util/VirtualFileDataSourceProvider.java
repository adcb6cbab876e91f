package com.intellij.database.util;

import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the data source a file's statements are bound to (registered as database.virtualFileDataSourceProvider). */
public abstract class VirtualFileDataSourceProvider {
  public static final ExtensionPointName<VirtualFileDataSourceProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.database.virtualFileDataSourceProvider");

  public abstract @Nullable DbDataSource getDataSource(@NotNull Project project, @NotNull VirtualFile virtualFile);

  /** The data source the first registered provider that knows one gives the file, or null. */
  public static @Nullable DbDataSource findDataSource(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    for (VirtualFileDataSourceProvider provider : EP_NAME.getExtensionList()) {
      DbDataSource dataSource = provider.getDataSource(project, virtualFile);
      if (dataSource != null) return dataSource;
    }
    return null;
  }
}
