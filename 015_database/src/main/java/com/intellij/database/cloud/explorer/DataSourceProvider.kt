package com.intellij.database.cloud.explorer

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Disposable so a provider can release whatever backs its data sources.
 */
interface DataSourceProvider : Disposable {
  /**
   * User's provider name
   */
  val displayName: String

  /**
   * Produces data sources of this provider.
   */
  fun getDataSources(project: Project?): ReceiveChannel<LocalDataSource>

  companion object
}
