package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound property reference to timePatternEnabled; the receiver must be a DatabaseSettings or every
 * access throws ClassCastException.
 */
internal class TimePatternEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "timePatternEnabled", "getTimePatternEnabled()Z", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).timePatternEnabled
  }

  /**
   * Casting to non-null Boolean means a null value throws instead of being stored.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).timePatternEnabled = value as Boolean
  }
}
