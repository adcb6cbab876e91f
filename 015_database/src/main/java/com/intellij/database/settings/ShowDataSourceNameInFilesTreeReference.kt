/*
 * A writable property reference to the showDataSourceNameInFilesTree flag of the settings object
 * passed as the instance. A receiver that is not QueryFileAppSettings, or a set value that is not
 * Boolean, makes the casts throw.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShowDataSourceNameInFilesTreeReference(instance: Any)
  : MutablePropertyReference0Impl(instance, QueryFileAppSettings::class.java, "showDataSourceNameInFilesTree", "getShowDataSourceNameInFilesTree()Z", 0) {
  override fun get() = (receiver as QueryFileAppSettings).showDataSourceNameInFilesTree
  override fun set(value: Any?) {
    (receiver as QueryFileAppSettings).showDataSourceNameInFilesTree = value as Boolean
  }
}
