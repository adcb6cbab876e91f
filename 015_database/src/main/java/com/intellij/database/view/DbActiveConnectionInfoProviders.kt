/*
 * Looks up active connection info for a data source by asking the providers registered under the
 * extension point.
 */
@file:JvmName("DbActiveConnectionInfoProviders")

package com.intellij.database.view

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

private val EP_NAME = ExtensionPointName<DbActiveConnectionInfoProvider>("com.intellij.database.activeConnectionInfoProvider")

fun getActiveConnectionInfo(dataSource: LocalDataSource, project: Project): DbActiveConnectionInfoProvider.ConnectionInfo? {
  for (provider in EP_NAME.extensionList) {
    // Provider order decides the result: the first non-null answer returns at once, and later
    // providers are not asked.
    provider.getActiveConnectionInfo(dataSource, project)?.let { return it }
  }
  return null
}
