/*
 * Reads and writes the useDataSourceColorInFilesTree flag of the given QueryFileAppSettings
 * through the property reference interface. Both accessors cast the receiver, and set also casts
 * its value to Boolean.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseDataSourceColorInFilesTreeReference(instance: Any)
  : MutablePropertyReference0Impl(instance, QueryFileAppSettings::class.java, "useDataSourceColorInFilesTree", "getUseDataSourceColorInFilesTree()Z", 0) {
  override fun get() = (receiver as QueryFileAppSettings).useDataSourceColorInFilesTree
  override fun set(value: Any?) {
    (receiver as QueryFileAppSettings).useDataSourceColorInFilesTree = value as Boolean
  }
}
