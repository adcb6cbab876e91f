package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.introspection.DatabaseIntrospectionSession;
import com.intellij.database.introspection.DatabaseModelLoader;
import com.intellij.database.introspection.IntrospectionLevelMetricKey;
import com.intellij.database.introspection.IntrospectionServerMetricKey;
import com.intellij.database.introspection.JdbcIntrospector;
import com.intellij.database.model.properties.Level;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.jdbc.JdbcModel;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.database.SqlDataSourceManager;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Synchronizes data sources: connects, reads the model from the server's metadata and gives it to the data source, whose storage
 * then tells its listeners (the explorer among them); a DDL data source reads its files again. One synchronization runs at a time a data source.
 */
public final class DataSourceSyncManager {
  private final Map<String, AsyncTask<SyncQueue.SyncResult>> myActive = new ConcurrentHashMap<>();

  public static @NotNull DataSourceSyncManager getInstance() {
    return ApplicationManager.getApplication().getService(DataSourceSyncManager.class);
  }

  public boolean isActive(@NotNull RawDataSource dataSource) {
    AsyncTask<?> t = myActive.get(dataSource.getUniqueId());
    return t != null && !t.isDone();
  }

  /** Whether a synchronization of the data source can start now: none runs, and it can be connected to. */
  public boolean isAbleToPerform(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return !isActive(dataSource) && com.intellij.database.util.DbImplUtilCore.canConnectTo(dataSource, project);
  }

  /** The synchronization of the data source that ran last (it may have ended), or null. */
  public @org.jetbrains.annotations.Nullable AsyncTask<SyncQueue.SyncResult> getActiveTask(@NotNull RawDataSource dataSource) {
    return myActive.get(dataSource.getUniqueId());
  }

  /** Cancels the running synchronization of the data source; the task given ends when it has. */
  public @NotNull AsyncTask<SyncQueue.SyncResult> stopSynchronization(@NotNull RawDataSource dataSource) {
    AsyncTask<SyncQueue.SyncResult> t = myActive.remove(dataSource.getUniqueId());
    if (t == null) return AsyncTask.completed(null);
    t.cancel();
    return t.getFrame().wrap(t.asCompletableFuture().handle((r, e) -> null));
  }

  /** A synchronization of the data source's whole scope. */
  public @NotNull AsyncTask<SyncQueue.SyncResult> tryPerformAsync(@NotNull RawDataSource dataSource, boolean force, boolean manual) {
    return tryPerformAsync(LoaderContext.selectGeneralTask(null, dataSource), force, manual);
  }

  /**
   * Runs the context's synchronization in the background, unless one of its data source runs already (then that one is returned
   * when not forced). Manual synchronizations are shown as progress of the project.
   */
  public @NotNull AsyncTask<SyncQueue.SyncResult> tryPerformAsync(@NotNull LoaderContext context, boolean force, boolean manual) {
    RawDataSource ds = context.getDataSource();
    AsyncTask<SyncQueue.SyncResult> running = myActive.get(ds.getUniqueId());
    if (running != null && !running.isDone() && !force) return running;
    AsyncTask.Frame frame = AsyncTask.frame(DatabaseBundle.message("progress.title.synchronizing", ds.getName()));
    if (manual) frame = AsyncTask.withBgIndicator(frame, context.getProject(), null, true);
    AsyncTask<SyncQueue.SyncResult> task = frame.compute(AsyncUtil.getPoolExecutor(), () -> synchronize(context));
    myActive.put(ds.getUniqueId(), task);
    return task;
  }

  private static @NotNull SyncQueue.SyncResult synchronize(@NotNull LoaderContext context) {
    // a DDL data source's model is read again from its files (as the explorer's refresh and the diagnostic refresh of one expect)
    if (context.getDataSource() instanceof SqlDataSource sql) {
      sql.clearModel();
      sql.getModel();
      Project project = sql.getProject();
      if (project != null) {
        ApplicationManager.getApplication().invokeLater(() -> {
          if (!project.isDisposed()) project.getMessageBus().syncPublisher(DataSourceManager.TOPIC).dataSourceChanged(SqlDataSourceManager.getInstance(project), sql);
        });
      }
      return SyncQueue.SyncResult.SUCCESS;
    }
    if (!(context.getDataSource() instanceof LocalDataSource ds)) return SyncQueue.SyncResult.FAILED;
    Project project = context.getProject();
    // the session's listeners (the usage statistics) hear its start and its end, with the time spent connecting and reading
    DatabaseIntrospectionSession session = new DatabaseIntrospectionSession(project, ds);
    DatabaseModelLoader.Listener loader = ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseModelLoader.TOPIC);
    loader.started(session);
    long start = System.currentTimeMillis();
    try (DatabaseConnection connection = DatabaseConnectionManager.getInstance().build(project, ds)
      .setCredentialsStore(context.getCredentials()).create()) {
      long connected = System.currentTimeMillis();
      session.getIntrospector().addMetric(new IntrospectionServerMetricKey("connect"), connected - start);
      JdbcModel model = JdbcIntrospector.introspect(connection, ds.isModelLoaded() ? ds.getModel() : null, ds.getIntrospectionLevel());
      // JDBC metadata gives the objects and their details, not their sources: level 2 at the most
      session.getIntrospector().addMetric(new IntrospectionLevelMetricKey(Level.L2), System.currentTimeMillis() - connected);
      ds.setIntrospectionScope(context.getScopeUpdater().apply(ds.getIntrospectionScope()));
      ds.setModel(model);
    }
    catch (Throwable t) {
      boolean cancelled = AsyncUtil.isCancellation(t);
      loader.finished(session, cancelled ? DatabaseModelLoader.FinishedState.CANCELLED : DatabaseModelLoader.FinishedState.FAILED);
      if (cancelled) return SyncQueue.SyncResult.CANCELLED;
      AsyncUtil.addUnhandledError(context.getErrorHandler(), t, ds, project);
      return SyncQueue.SyncResult.FAILED;
    }
    loader.finished(session, DatabaseModelLoader.FinishedState.SUCCESS);
    if (project != null) {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!project.isDisposed()) DataSourceStorage.getProjectStorage(project).updateDataSource(ds);
      });
    }
    return SyncQueue.SyncResult.SUCCESS;
  }
}
