package com.intellij.database.introspection;

import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.LoaderContext;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** Starts introspections. */
public final class RunIntrospection {
  private RunIntrospection() {
  }

  public static @NotNull AsyncTask<SyncQueue.SyncResult> runAsyncIntrospection(@NotNull Project project, @NotNull RawDataSource dataSource,
                                                                            @NotNull IntrospectionTask task) {
    return DataSourceSyncManager.getInstance().tryPerformAsync(LoaderContext.selectTask(project, dataSource, task), true, true);
  }

  public static @NotNull AsyncTask<SyncQueue.SyncResult> runAsyncIntrospection(@NotNull Project project, @NotNull RawDataSource dataSource,
                                                                            @NotNull java.util.List<? extends IntrospectionTask> tasks) {
    return DataSourceSyncManager.getInstance().tryPerformAsync(LoaderContext.selectTasks(project, dataSource, tasks), true, true);
  }
}
