package com.intellij.database;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.KeepAliveActionDescriptor;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.SmartStatementSource;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.explorer.forest.DvFolder;
import com.intellij.database.explorer.structure.DvTreeStructureService;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseStructure;
import com.intellij.host.HostProject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.sql.SQLException;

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

  /** {@code testconnection NAME}: connects, prints the server and the driver, and pings with the data source's keep-alive query. */
  public static void testconnection(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    LocalDataSource ds = find(storage, argument, out);
    if (ds == null) return;
    long start = System.currentTimeMillis();
    try (DatabaseConnection connection = DatabaseConnectionManager.getInstance().build(project, ds).create()) {
      SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatementSource.SYSTEM)).barren()
        .execute(KeepAliveActionDescriptor.getKeepAliveQuery(project, ds));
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

  /**
   * {@code tree [NAME]}: synchronizes the data sources (or the one named) as the explorer's refresh does, then prints the explorer's
   * tree of them (its structure: data source, namespaces, groups of objects by kind, objects, their columns, keys and indices).
   */
  public static void tree(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    DvTreeStructureService structureService = project.getService(DvTreeStructureService.class);
    printDataSources(project, new DatabaseStructure(structureService), structureService, null, argument, 0, out);
  }

  /** The data sources under a folder of the explorer (the root when null); all of them with their folders, or the one named. */
  private static void printDataSources(@NotNull HostProject project, @NotNull DatabaseStructure structure,
                                       @NotNull DvTreeStructureService structureService, @Nullable BasicNode folder,
                                       @NotNull String name, int depth, @NotNull PrintStream out) {
    for (BasicNode node : structure.getChildren(folder == null ? structure.getRoot() : folder)) {
      if (node instanceof DvFolder) {
        if (name.isEmpty()) out.println("  ".repeat(depth) + "folder " + structureService.presentableNameOf(node));
        printDataSources(project, structure, structureService, node, name, name.isEmpty() ? depth + 1 : depth, out);
      }
      if (!(node instanceof DataSourceNode dsNode) || !name.isEmpty() && !name.equals(dsNode.dataSource.getName())) continue;
      out.println("  ".repeat(depth) + structureService.presentableNameOf(node));
      // A synchronization that runs already (e.g. the one hiding schemas started) ends first, as the explorer's refresh waits for it.
      var running = DataSourceSyncManager.getInstance().getActiveTask(dsNode.dataSource);
      if (running != null && !running.isDone()) running.join();
      LoaderContext context = LoaderContext.selectGeneralTask(project, dsNode.dataSource);
      if (DataSourceSyncManager.getInstance().tryPerformAsync(context, true, false).join() != SyncQueue.SyncResult.SUCCESS) {
        out.println("  ".repeat(depth + 1) + "error: " + context.getErrorHandler().getSummary());
        continue;
      }
      print(structure, structureService, node, depth + 1, out);
    }
  }

  private static void print(@NotNull DatabaseStructure structure, @NotNull DvTreeStructureService structureService,
                            @NotNull BasicNode parent, int depth, @NotNull PrintStream out) {
    for (BasicNode node : structure.getChildren(parent)) {
      String detail = node instanceof BasicLikeColumn c ? " " + c.getTypeName() + (c.isNotNull() ? " not null" : "") : "";
      out.println("  ".repeat(depth) + structureService.presentableNameOf(node) + detail);
      if (!structure.isLeaf(node)) print(structure, structureService, node, depth + 1, out);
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
