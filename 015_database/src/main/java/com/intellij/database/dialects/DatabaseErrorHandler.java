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

  /** The errors of a login whose password expired: MariaDB and MySQL let it connect, and run nothing until it changes its password. */
  private static final java.util.Set<Integer> PASSWORD_EXPIRED = java.util.Set.of(1820, 1862);

  /** The error as the user is shown it: its message, its causes and the fixes known for it (Change Password, when the password expired). */
  public @NotNull ErrorInfo getErrorInfo(@Nullable Project project, @Nullable LocalDataSource dataSource, @NotNull Throwable error) {
    ErrorInfo info = ErrorInfo.create(error);
    boolean expired = false;
    for (Throwable t = error; t != null && !expired; t = t.getCause() == t ? null : t.getCause()) {
      expired = t instanceof java.sql.SQLException e && PASSWORD_EXPIRED.contains(e.getErrorCode());
    }
    if (!expired || dataSource == null || !DatabaseAlterLoginHelper.canAlterLogin(dataSource)) return info;
    return ErrorInfo.create(info.getMessage(), error, java.util.List.of(new ChangePasswordFix(dataSource)));
  }
}
