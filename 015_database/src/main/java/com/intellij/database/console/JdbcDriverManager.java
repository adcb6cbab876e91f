package com.intellij.database.console;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.ModificationTrackerListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The drivers a project's data sources run on. Connections are made in this process (DatabaseConnectionManager), so a data
 * source's driver is active while it has open connections; each open or close is a modification listeners hear of.
 */
@Service(Service.Level.PROJECT)
public final class JdbcDriverManager implements ModificationTracker {
  private final AtomicLong myModificationCount = new AtomicLong();

  public static @NotNull JdbcDriverManager getDriverManager(@NotNull Project project) {
    return project.getService(JdbcDriverManager.class);
  }

  /** The configurations of the data source's active driver: one while it has open connections, else none. */
  public @NotNull List<ConsoleRunConfiguration> getActiveConfigurations(@NotNull LocalDataSource dataSource) {
    List<ConsoleRunConfiguration> result = new ArrayList<>();
    for (DatabaseConnection connection : DatabaseConnectionManager.getInstance().getActiveConnections()) {
      if (connection.getConnectionPoint().getDataSource() == dataSource) {
        result.add(new ConsoleRunConfiguration());
        break;
      }
    }
    return result;
  }

  /** The configuration a data source's connections are made with when none is given: one of the project. */
  public @NotNull ConsoleRunConfiguration getDefaultRunConfiguration(@NotNull LocalDataSource dataSource,
                                                                     @NotNull com.intellij.database.access.DatabaseCredentials credentials) {
    return new ConsoleRunConfiguration();
  }

  /** The data source's driver for the configuration: connections are made in this process, by the configuration itself. */
  public @NotNull ConsoleRunConfiguration getDriver(@NotNull LocalDataSource dataSource, @NotNull ConsoleRunConfiguration configuration) {
    return configuration;
  }

  /** Stops the data source's driver: its open connections are closed (the credentials aside: every connection of it). */
  public @NotNull java.util.concurrent.Future<?> releaseDriver(@NotNull LocalDataSource dataSource,
                                                               @Nullable com.intellij.database.access.DatabaseCredentials credentials) {
    java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<>();
    try {
      for (DatabaseConnection connection : DatabaseConnectionManager.getInstance().getActiveConnections()) {
        if (connection.getConnectionPoint().getDataSource() == dataSource) connection.close();
      }
      done.complete(null);
    }
    catch (java.sql.SQLException e) {
      done.completeExceptionally(e);
    }
    return done;
  }

  /** The SSH tunnels the data source's driver opened: this process connects to the URL's host directly and opens none. */
  public @NotNull List<com.intellij.database.console.ssh.DatabaseSshTunnel> getTunnels(@NotNull LocalDataSource dataSource) {
    return List.of();
  }

  /** Tells the listener of every connection opened or closed, until the disposable is disposed. */
  public void addModificationTrackerListener(@NotNull ModificationTrackerListener<JdbcDriverManager> listener, @NotNull Disposable parent) {
    ApplicationManager.getApplication().getMessageBus().connect(parent).subscribe(DatabaseConnectionManager.TOPIC, (connection, added) -> {
      myModificationCount.incrementAndGet();
      listener.modificationCountChanged(this);
    });
  }

  @Override
  public long getModificationCount() {
    return myModificationCount.get();
  }
}
