/*
 * Data source provider that can also report new data sources and test its connection.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.project.Project

interface RemoteDataSourceProvider : DataSourceProvider {
  fun hasNewDataSources(): Boolean
  fun testConnection(project: Project?): String
}
