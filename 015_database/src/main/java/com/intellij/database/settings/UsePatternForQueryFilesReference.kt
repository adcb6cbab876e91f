/*
 * Wraps the usePatternForQueryFiles flag of the bound QueryFileAppSettings as a mutable property
 * reference. Each accessor casts the receiver, and set throws unless it is given a Boolean.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UsePatternForQueryFilesReference(instance: Any)
  : MutablePropertyReference0Impl(instance, QueryFileAppSettings::class.java, "usePatternForQueryFiles", "getUsePatternForQueryFiles()Z", 0) {
  override fun get() = (receiver as QueryFileAppSettings).usePatternForQueryFiles
  override fun set(value: Any?) {
    (receiver as QueryFileAppSettings).usePatternForQueryFiles = value as Boolean
  }
}
