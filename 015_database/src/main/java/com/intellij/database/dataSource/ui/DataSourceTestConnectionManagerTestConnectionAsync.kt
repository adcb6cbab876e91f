/*
 * Calls testConnection for each template id in list order; an empty list does nothing.
 */
package com.intellij.database.dataSource.ui

internal suspend fun DataSourceTestConnectionManager.testConnectionAsync(sessionTemplateId: List<String>, checkConfiguration: Boolean) {
  sessionTemplateId.forEach { testConnection(it, checkConfiguration) }
}
