package com.intellij.database.autoconfig

import com.intellij.database.dataSource.LocalDataSource

/** What makes two data sources the same connection: the URL and the user; none for a data source without a URL. */
data class DataSourceIdentifier(val url: String, val user: String?) {
  companion object {
    @JvmStatic
    fun of(dataSource: LocalDataSource): DataSourceIdentifier? = dataSource.url?.takeIf { it.isNotBlank() }?.let { DataSourceIdentifier(it, dataSource.username) }
  }
}
