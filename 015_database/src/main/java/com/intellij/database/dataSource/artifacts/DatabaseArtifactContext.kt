package com.intellij.database.dataSource.artifacts

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * Where a project's data sources take driver files from. All data sources run their drivers in the program itself,
 * so every data source of a project shares the project's context.
 */
@Service(Service.Level.PROJECT)
class DatabaseArtifactContext(val project: Project?) {
  companion object {
    private val DEFAULT = DatabaseArtifactContext(null)

    @JvmStatic
    fun getInstance(project: Project?, dataSource: LocalDataSource?): DatabaseArtifactContext =
      project?.getService(DatabaseArtifactContext::class.java) ?: DEFAULT
  }
}
