package com.intellij.database.console;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The keep-alive of a data source's connections: the cheap query that tells the server the connection is in use. */
public final class KeepAliveActionDescriptor {
  private KeepAliveActionDescriptor() {
  }

  public static @NotNull String getKeepAliveQuery(@Nullable Project project, @NotNull LocalDataSource dataSource) {
    Dbms dbms = dataSource.getDbms();
    if (dbms == Dbms.ORACLE) return "select 1 from dual";
    if (dbms == Dbms.DERBY) return "values 1";
    if (dbms == Dbms.DB2_LUW) return "select 1 from sysibm.sysdummy1";
    if (dbms == Dbms.HSQLDB) return "call 1";
    return "select 1";
  }
}
