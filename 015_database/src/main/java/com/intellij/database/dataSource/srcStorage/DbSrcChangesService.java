package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** Brings the project's indexes of the source files up to date after they changed. */
public interface DbSrcChangesService {
  void rescanDbSrcIndex(@NotNull Project project, @NotNull String reason);
}
