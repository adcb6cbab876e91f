package com.intellij.database.dataSource

import com.intellij.database.introspection.DBIntrospectionContext
import com.intellij.database.model.DasDataSource
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** The project's introspection context: its data sources report to the user in the project's notifications. */
@Service(Service.Level.PROJECT)
class RegularIntrospectionContext(private val project: Project) : DBIntrospectionContext {
  override fun getUserNotifier(dataSource: DasDataSource): DBIntrospectionContext.UserNotifier = DesktopUserNotifier(project, dataSource.name)
}
