package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for zonedDateTimePatternEnabled; the descriptor's getter uses the "get"
 * prefix, so the name and signature strings must match it exactly.
 */
internal class ZonedDateTimePatternEnabledReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "zonedDateTimePatternEnabled", "getZonedDateTimePatternEnabled()Z", 0) {
  override fun get() = ((receiver) as DatabaseSettings).zonedDateTimePatternEnabled

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).zonedDateTimePatternEnabled = value as Boolean
  }
}
