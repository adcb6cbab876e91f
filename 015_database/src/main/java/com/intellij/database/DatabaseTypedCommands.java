package com.intellij.database;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.introspection.JdbcIntrospector;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.host.HostProject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Statement;

/** The typed commands of the database tools in the program's start: data sources, test connection, the explorer's tree. */
public final class DatabaseTypedCommands {
  private DatabaseTypedCommands() {
  }

  /** {@code datasource add URL USER PASSWORD [NAME]}, {@code datasource list}, {@code datasource remove NAME}. */
  public static void datasource(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    String[] args = argument.split("\\s+");
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    switch (args[0]) {
      case "add" -> {
        if (args.length < 4) {
          out.println("usage: datasource add URL USER PASSWORD [NAME]");
          return;
        }
        DatabaseDriver driver = null;
        for (DatabaseDriver d : DatabaseDriverManager.getInstance().getDrivers()) {
          if (d.matchesUrl(args[1])) driver = d;
        }
        if (driver == null) {
          out.println("no driver accepts the URL " + args[1]);
          return;
        }
        LocalDataSource dataSource = driver.createDataSource(args.length > 4 ? args[4] : driver.getName() + " - " + args[1]);
        dataSource.setUrl(args[1]);
        dataSource.setUsername(args[2]);
        DatabaseCredentials.getInstance().storePassword(dataSource, new OneTimeString(args[3]));
        storage.addDataSource(dataSource);
        out.println("added " + dataSource.getName() + " (" + driver.getName() + ", " + dataSource.getUrl() + ")");
      }
      case "list" -> {
        for (LocalDataSource ds : storage.getDataSources()) {
          DatabaseDriver d = ds.getDatabaseDriver();
          out.println(ds.getName() + ": " + (d == null ? "no driver" : d.getName()) + ", " + ds.getUrl() + ", user " + ds.getUsername());
        }
      }
      case "remove" -> {
        LocalDataSource ds = find(storage, argument.substring("remove".length()).trim(), out);
        if (ds != null) storage.removeDataSource(ds);
      }
      default -> out.println("usage: datasource add|list|remove ...");
    }
  }

  /** {@code testconnection NAME}: connects, prints the server and the driver, and pings. */
  public static void testconnection(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    LocalDataSource ds = find(storage, argument, out);
    if (ds == null) return;
    long start = System.currentTimeMillis();
    try (DatabaseConnection connection = DatabaseConnectionManager.getInstance().build(project, ds).create();
         Statement statement = connection.getRemoteConnection().getJdbcConnection().createStatement()) {
      statement.execute("select 1");
      storage.updateDataSource(ds);
      out.println("Succeeded");
      out.println(DataSourceUtil.formatDataSourceInfoString(ds));
      out.println("Ping: " + (System.currentTimeMillis() - start) + " ms");
    }
    catch (SQLException e) {
      out.println("Failed");
      out.println(ErrorInfo.create(e).getMessage());
    }
  }

  /** {@code tree [NAME]}: introspects the data sources (or the one named) and prints their models. */
  public static void tree(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    for (LocalDataSource ds : storage.getDataSources()) {
      if (!argument.isEmpty() && !argument.equals(ds.getName())) continue;
      out.println(ds.getName());
      try (DatabaseConnection connection = DatabaseConnectionManager.getInstance().build(project, ds).create()) {
        ds.setModel(JdbcIntrospector.introspect(connection));
      }
      catch (SQLException e) {
        out.println("  error: " + ErrorInfo.create(e).getMessage());
        continue;
      }
      for (DasObject root : ds.getModel().getModelRoots()) print(((BasicElement)root).getChildren(), 1, out);
    }
  }

  private static void print(@NotNull Iterable<? extends BasicElement> elements, int depth, @NotNull PrintStream out) {
    for (BasicElement e : elements) {
      String detail = e instanceof BasicLikeColumn c ? " " + c.getTypeName() + (c.isNotNull() ? " not null" : "") : "";
      out.println("  ".repeat(depth) + e.getKind().getPresentableName() + " " + e.getName() + detail);
      print(e.getChildren(), depth + 1, out);
    }
  }

  private static @Nullable LocalDataSource find(@NotNull DataSourceStorage storage, @NotNull String name, @NotNull PrintStream out) {
    for (LocalDataSource ds : storage.getDataSources()) {
      if (ds.getName().equals(name)) return ds;
    }
    out.println("no data source " + name);
    return null;
  }
}
