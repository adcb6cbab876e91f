package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for dateTimePatternEnabled; the getter name keeps the "get" prefix, as the
 * descriptor shows, though the type is Boolean.
 */
internal class DateTimePatternEnabledReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "dateTimePatternEnabled", "getDateTimePatternEnabled()Z", 0) {
  override fun get() = ((receiver) as DatabaseSettings).dateTimePatternEnabled

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).dateTimePatternEnabled = value as Boolean
  }
}
