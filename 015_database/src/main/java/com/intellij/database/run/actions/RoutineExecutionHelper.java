package com.intellij.database.run.actions;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs routines of a database system: makes the request that runs a routine's call script (extension point by DBMS). */
public interface RoutineExecutionHelper {
  DbmsExtension<RoutineExecutionHelper> EP = new DbmsExtension<>("com.intellij.database.routineExecutionHelper");

  /** The request that runs the script calling the routine for the owner in the search path, or null when it can't be run. */
  @Nullable GridDataRequest makeRequest(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull DataRequest.OwnerEx owner,
                                        @NotNull String script, @NotNull BasicRoutine routine, @Nullable SearchPath path);
}
