package com.intellij.database.view.emptyState.actions

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.LoaderContext
import com.intellij.database.util.performManualIntrospection
import com.intellij.openapi.project.Project

/** Introspects the whole data source (its general task, as a refresh does) and waits for it to end. */
internal suspend fun introspectDataSource(dataSource: LocalDataSource, project: Project) {
  performManualIntrospection(LoaderContext.selectGeneralTask(project, dataSource))
}
