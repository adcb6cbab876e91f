package com.intellij.database.remote.jdbc.impl;

import org.jetbrains.annotations.NotNull;

/** A JDBC object of a data source's driver. The driver runs in the program's own process here (see RemoteConnection). */
public abstract class JdbcRemoteObject {
  /** Hands on a failure of a driver's call: one from the driver in this process is thrown as it is. */
  public static class JdbcExceptionProcessor {
    public void rethrowException(@NotNull Throwable t) throws Throwable {
      throw t;
    }
  }
}
