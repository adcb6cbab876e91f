/*
 * Reports a feature as applicable only when a project is given and its data source managers
 * together hold at least one data source.
 */
package com.intellij.database.featureStatistics

import com.intellij.database.psi.DataSourceManager
import com.intellij.featureStatistics.ApplicabilityFilter
import com.intellij.openapi.project.Project

internal class DatabaseFeaturesApplicabilityFilter : ApplicabilityFilter {
  override fun getPrefix(): String = "db"

  override fun isApplicable(featureId: String, project: Project?): Boolean {
    if (project == null) return false

    val dataSources = DataSourceManager.getManagers(project)
      .flatMap { it.dataSources }

    return dataSources.isNotEmpty()
  }
}
