package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for datePatternEnabled; a null value fails the Boolean cast and leaves the
 * setting unchanged.
 */
internal class DatePatternEnabledReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "datePatternEnabled", "getDatePatternEnabled()Z", 0) {
  override fun get() = ((receiver) as DatabaseSettings).datePatternEnabled

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).datePatternEnabled = value as Boolean
  }
}
