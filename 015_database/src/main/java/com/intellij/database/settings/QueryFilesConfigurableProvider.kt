/*
 * Provides the query files settings page: creation is always allowed, and each request builds a
 * new configurable.
 */
package com.intellij.database.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider

class QueryFilesConfigurableProvider : ConfigurableProvider() {
  override fun createConfigurable(): Configurable = QueryFilesConfigurable()
  override fun canCreateConfigurable(): Boolean = true
}
