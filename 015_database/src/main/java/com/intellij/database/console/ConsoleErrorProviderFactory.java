package com.intellij.database.console;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the auditor that reports a console's errors the way its DBMS words them; database systems register one each. */
public interface ConsoleErrorProviderFactory {
  DbmsExtension<ConsoleErrorProviderFactory> EP = new DbmsExtension<>("com.intellij.database.consoleErrorProviderFactory");

  /** The auditor for a console on the data source, or null when the DBMS has nothing to add. */
  @Nullable DataAuditor createErrorProvider(@NotNull Project project, @NotNull LocalDataSource dataSource);
}
