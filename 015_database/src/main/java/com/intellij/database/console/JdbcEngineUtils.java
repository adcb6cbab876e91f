package com.intellij.database.console;

// SKELETON S: EngineWarningExceptionInfo:5 getErrorInfo():4 shouldParticipateInInsert():1
// SKELETON I: 
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class JdbcEngineUtils {
  /** What an error of a data source's work tells the user: the connection manager's message and fixes for it (none for no error). */
  public static @NotNull ErrorInfo getErrorInfo(@Nullable Throwable error, @Nullable LocalDataSource dataSource, @Nullable Project project) {
    if (error == null) return ErrorInfo.create("", null, List.of());
    return dataSource == null ? ErrorInfo.create(error) : DatabaseConnectionManager.Companion.getSpecialErrorInfo(error, dataSource, project);
  }
}
