package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to numberPatternEnabled; the receiver must be a
 * DatabaseSettings.
 */
internal class NumberPatternEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "numberPatternEnabled", "getNumberPatternEnabled()Z", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).numberPatternEnabled
  }

  /**
   * Null throws here because the cast is to non-null Boolean.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).numberPatternEnabled = value as Boolean
  }
}
