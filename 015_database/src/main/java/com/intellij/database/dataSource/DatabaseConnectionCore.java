package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.remote.jdbc.RemoteConnection;
import org.jetbrains.annotations.NotNull;

/** An open connection to a data source. */
public interface DatabaseConnectionCore {
  @NotNull DatabaseConnectionPoint getConnectionPoint();

  @NotNull RemoteConnection getRemoteConnection();

  default @NotNull Dbms getDbms() {
    return getConnectionPoint().getDbms();
  }
}
