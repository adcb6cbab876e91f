package com.intellij.database.editor

import com.intellij.database.actions.RefreshActionsLogic
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.util.LoaderContext
import com.intellij.database.util.performManualIntrospection
import com.intellij.openapi.project.Project

class ElementRefresher(private val project: Project) {

  suspend fun refresh(majorObject: BasicMajorObject, dataSource: LocalDataSource) {
    val database = majorObject.database
    // The outdated check runs first only when the object has a database and is not already marked
    // outdated, because its result decides which branch below is taken.
    if (database != null && !majorObject.isOutdated) {
      val task = IntrospectionTasks.prepareCheckOutdatedTasks(
        dataSource.getUniqueId(),
        database.getName(),
        listOf<BasicObjectNode<*>>(majorObject))
      val context = LoaderContext.selectTasks(project, dataSource, task)!!
      performManualIntrospection(context)
    }

    if (!majorObject.isOutdated) {
      if (DBIntrospectorFeatures.supportsMultilevelIntrospection(dataSource)) {
        // Multilevel introspection lets only the missing detail levels be loaded, and nothing runs
        // when the recommendation is empty.
        val recommendation = DetailsSyncHelper.analyzeWhatToIntrospect(dataSource as DasDataSource, majorObject)

        if (recommendation.hasContent()) {
          val context = LoaderContext.selectTasks(project, dataSource, recommendation.tasks)!!
          performManualIntrospection(context)
        }
      }
    }
    else {
      // An outdated object is reloaded in full, and this call suspends until that refresh
      // finishes.
      RefreshActionsLogic.refreshToComplete(project, dataSource, listOf<BasicObjectNode<*>>(majorObject)).await()
    }
  }
}
