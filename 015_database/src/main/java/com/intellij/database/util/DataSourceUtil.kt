package com.intellij.database.util

import com.intellij.database.dataSource.DataSourceSyncManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SyncQueue
import kotlinx.coroutines.future.await

/**
 * Synchronizes the data source of the context when it synchronizes itself (its auto-sync option), as a change of it asks for;
 * returns the synchronization, or null when it was not started.
 */
fun performAutoSyncTask(context: LoaderContext, manual: Boolean): AsyncTask<SyncQueue.SyncResult>? {
  val ds = context.dataSource
  if (ds is LocalDataSource && !ds.isAutoSynchronize) return null
  return DataSourceSyncManager.getInstance().tryPerformAsync(context, false, manual)
}

/** Synchronizes the data source of the context as the user asked, and waits for the result. */
suspend fun performManualIntrospection(context: LoaderContext): SyncQueue.SyncResult =
  DataSourceSyncManager.getInstance().tryPerformAsync(context, true, true).asCompletableFuture().await()

/** Closes the data source's sessions and connections (it connects again when asked), and waits until they are closed. */
suspend fun deactivate(project: com.intellij.openapi.project.Project, dataSource: LocalDataSource) {
  com.intellij.database.console.session.SessionsUtil.deactivateDataSourceAsync(project, dataSource).await()
}
