package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/** The JDBC driver of a data source. The driver runs in the program's own process, so this holds the driver itself. */
public final class RemoteDriver {
  private final Driver myDriver;

  public RemoteDriver(@NotNull Driver driver) {
    myDriver = driver;
  }

  /** The properties the driver takes for that URL, with their defaults and choices. */
  public DriverPropertyInfo @NotNull [] getPropertyInfo(@NotNull String url, @NotNull Properties info) throws SQLException {
    return myDriver.getPropertyInfo(url, info);
  }
}
