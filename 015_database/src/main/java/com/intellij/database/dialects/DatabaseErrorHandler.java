package com.intellij.database.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a database system's errors and warnings are told to the user (a database system may add fixes of its own). */
public class DatabaseErrorHandler {
  public static final DbmsExtension<DatabaseErrorHandler> EP = new DbmsExtension<>("com.intellij.database.errorHandler");

  /** The error as the user is shown it: its message, its causes and the fixes known for it. */
  public @NotNull ErrorInfo getErrorInfo(@Nullable Project project, @Nullable LocalDataSource dataSource, @NotNull Throwable error) {
    return ErrorInfo.create(error);
  }
}
