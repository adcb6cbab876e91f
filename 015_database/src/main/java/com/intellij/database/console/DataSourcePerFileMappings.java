package com.intellij.database.console;

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** Which data source each file (console, query file) of the project runs against. */
public interface DataSourcePerFileMappings {
  static @NotNull DataSourcePerFileMappings getInstance(@NotNull Project project) {
    return DataSourcePerFileMappingsImpl.getInstance(project);
  }

  @Nullable LocalDataSource getMapping(@NotNull VirtualFile file);

  /** Every file with its data source. */
  @NotNull Map<VirtualFile, LocalDataSource> getMappings();

  /** Replaces every mapping by these. */
  void setMappings(@NotNull Map<VirtualFile, LocalDataSource> mappings);
}
