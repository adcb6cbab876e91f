package com.intellij.database.dataSource

import com.intellij.openapi.project.Project

/** The settings of the data sources as text (for the clipboard), or null when there are none. */
fun exportDataSourcesSettings(dataSources: Collection<LocalDataSource>): String? =
  if (dataSources.isEmpty()) null else LocalDataSourceSerialization.toText(dataSources.toList())

/** Whether the text holds data source settings as [exportDataSourcesSettings] writes them. */
fun isDataSourceSettings(text: String): Boolean = LocalDataSourceSerialization.fromText(text) != null

/** The data sources of the settings text, each a new one (a new id), none when the text holds no settings. */
fun importDataSourceFromText(text: String, project: Project): List<LocalDataSource> =
  LocalDataSourceSerialization.fromText(text).orEmpty().onEach { it.uniqueId = java.util.UUID.randomUUID().toString() }
