/*
 * The per-dialect entry point for SQL debugging. It tells whether a statement, a routine or a data
 * source can be debugged, and it builds the controller that runs a session.
 */
package com.intellij.database.debugger;

import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.psi.SqlStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlDebuggerFacade {
  boolean isApplicableToDebugStatement(@NotNull SqlStatement statement);

  boolean isApplicableToDebugRoutine(@NotNull BasicSourceAware routine);

  boolean canDebug(@NotNull LocalDataSource dataSource);

  /**
   * The flag and the optional file, range and search path are handed over for the new controller;
   * the last three may be null.
   */
  @NotNull
  SqlDebugController createController(@NotNull Project project,
                                      @NotNull DatabaseConnectionPoint point,
                                      @NotNull DatabaseSessionClient client,
                                      boolean debugWholeSql,
                                      @Nullable VirtualFile file,
                                      @Nullable RangeMarker range,
                                      @Nullable SearchPath searchPath);
}
