package com.intellij.database.connectivity.dataSource;

import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.util.AsyncTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/** A manager of data sources whose models are read from the servers: it tells whether a model is being read. */
public abstract class BasicDataSourceManager<T extends RawDataSource> extends DataSourceManager<T> {
  /** Whether the manager makes data sources of dropped files (a database file, DDL scripts); none of the managers here does. */
  public boolean canCreateDataSourceByFiles(@NotNull java.util.Collection<? extends com.intellij.openapi.vfs.VirtualFile> files) {
    return false;
  }

  /** The data sources of the files (see {@link #canCreateDataSourceByFiles}): none here. */
  public @NotNull java.util.List<T> createDataSourceByFiles(@NotNull com.intellij.database.access.DatabaseCredentials credentials,
                                                            @NotNull java.util.Collection<? extends com.intellij.openapi.vfs.VirtualFile> files) {
    return java.util.List.of();
  }

  public boolean isLoading(@NotNull T dataSource) {
    return DataSourceSyncManager.getInstance().isActive(dataSource);
  }

  /** The end of the synchronization of the data source that runs now, or null when none runs. */
  public @Nullable Promise<?> getLoadingPromise(@NotNull T dataSource) {
    AsyncTask<?> task = DataSourceSyncManager.getInstance().getActiveTask(dataSource);
    if (task == null || task.isDone()) return null;
    AsyncPromise<Object> promise = new AsyncPromise<>();
    task.asCompletableFuture().whenComplete((r, t) -> {
      if (t != null) promise.setError(t);
      else promise.setResult(r);
    });
    return promise;
  }
}
