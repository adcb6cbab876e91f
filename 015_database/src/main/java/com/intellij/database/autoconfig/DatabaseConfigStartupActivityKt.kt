/*
 * Finds data sources that detectors see in project modules but that project storage lacks, and
 * offers a notification to import them. Detected and stored sources are matched by
 * DataSourceIdentifier.
 */
package com.intellij.database.autoconfig

import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ImportDataSourceAction
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.MultiMap
import org.jetbrains.annotations.VisibleForTesting

/**
 * Returns true at the first module after which an unstored source exists, skipping the remaining
 * modules and detectors. A disposed project or one with no modules returns false.
 */
internal fun scanForNewConfigurations(project: Project, detectors: Collection<DataSourceDetector>): Boolean {
  val modules = if (project.isDisposed) Module.EMPTY_ARRAY else ModuleManager.getInstance(project).modules
  if (modules.isEmpty()) return false
  val registry = DataSourceRegistry(project)
  for (detector in detectors) {
    if (detector.isApplicable(project)) {
      for (module in modules) {
        ProgressManager.checkCanceled()
        // Results pile up in one registry across all modules and detectors, so each check covers
        // everything collected so far.
        detector.collectDataSources(module, registry.builder, false)
        if (registry.dataSources.isNotEmpty() && registry.getNewAndModifiedDataSources(project).isNotEmpty()) {
          return true
        }
      }
    }
  }
  return false
}

@VisibleForTesting
fun DataSourceRegistry.getNewAndModifiedDataSources(project: Project): Collection<LocalDataSource> {
  if (dataSources.isEmpty()) return emptyList()

  // The linked MultiMap keeps detection order and groups duplicates. Example: detected A and B
  // both with identifier x, and storage holding x, gives an empty result.
  val uniqueIds = MultiMap.createLinked<DataSourceIdentifier, LocalDataSource>()

  for (dataSource in dataSources) {
    // Sources without an identifier are skipped on both sides, so they are never reported as new.
    val id = DataSourceIdentifier.of(dataSource) ?: continue
    uniqueIds.putValue(id, dataSource)
  }

  for (dataSource in DataSourceStorage.getProjectStorage(project).dataSources) {
    val id = DataSourceIdentifier.of(dataSource) ?: continue
    uniqueIds.remove(id)
  }

  return uniqueIds.values()
}

@RequiresReadLock
internal fun notifyNewDataSourcesDetected(project: Project) {
  // A closed project gets no notification.
  if (!project.isOpen) return

  ConnDatabaseNotifications.DATABASE_DETECTION_GROUP().createNotification(DatabaseBundle.message("data.sources.detected"),
                                                DatabaseBundle.message("data.sources.detected.content"),
                                                NotificationType.INFORMATION)
    .addAction(NotificationAction.create(DatabaseBundle.message("data.sources.detected.configure"), "data.sources.detected.configure") { _, n ->
      if (ImportDataSourceAction.doImportAction(project)) {
        n.expire()
      }
    })
    .addAction(NotificationAction.create(DatabaseBundle.message("data.sources.detected.do.not.suggest.again"), "data.sources.detected.do.not.suggest.again") { _, n ->
      n.setDoNotAskFor(project)
      n.expire()
    })
    .setSuggestionType(true)
    .setDisplayId("DatabaseConfigFileWatcher.found")
    .notify(project)

}
