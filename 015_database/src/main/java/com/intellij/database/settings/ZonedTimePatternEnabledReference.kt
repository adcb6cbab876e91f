package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for zonedTimePatternEnabled; set casts to Boolean, so null throws
 * NullPointerException and a non-Boolean throws ClassCastException.
 */
internal class ZonedTimePatternEnabledReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "zonedTimePatternEnabled", "getZonedTimePatternEnabled()Z", 0) {
  override fun get() = ((receiver) as DatabaseSettings).zonedTimePatternEnabled

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).zonedTimePatternEnabled = value as Boolean
  }
}
