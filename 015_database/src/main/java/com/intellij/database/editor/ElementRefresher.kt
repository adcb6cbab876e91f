/*
 * Refreshes one database object from its data source, suspending until introspection ends. A check
 * for being outdated runs first; a still-current object then gets only the detail levels that
 * still need introspecting, while an outdated one gets a full refresh that is awaited.
 */
package com.intellij.database.editor

import com.intellij.database.actions.refreshToComplete
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.util.LoaderContext
import com.intellij.database.util.performManualIntrospection
import com.intellij.openapi.project.Project
import kotlinx.coroutines.future.await

class ElementRefresher(private val project: Project) {
  suspend fun refresh(majorObject: BasicMajorObject, dataSource: LocalDataSource) {
    val database = majorObject.database
    // Skipped for an object with no database or already marked outdated; the check may set the
    // flag read below.
    if (database != null && !majorObject.isOutdated) {
      // first check whether the object has become outdated
      val task = IntrospectionTasks.prepareCheckOutdatedTasks(dataSource.uniqueId, database.name, listOf(majorObject))
      val loaderContext = LoaderContext.selectTasks(project, dataSource, task)
      performManualIntrospection(loaderContext)
    }

    if (!majorObject.isOutdated) {
      // Without multilevel introspection support a current object is left as is.
      if (DBIntrospectorFeatures.supportsMultilevelIntrospection(dataSource)) {
        val tasks = DetailsSyncHelper.analyzeWhatToIntrospect(dataSource, majorObject)
        if (tasks.hasContent()) {
          val loaderContext = LoaderContext.selectTasks(project, dataSource, tasks.tasks)
          performManualIntrospection(loaderContext)
        }
      }
    }
    else {
      // Bridges the refresh result to a CompletableFuture so the suspend call waits for it.
      refreshToComplete(project, dataSource, listOf(majorObject)).asCompletableFuture().await()
    }
  }
}
