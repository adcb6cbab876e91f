package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to numberGroupingEnabled; the receiver must be a
 * DatabaseSettings instance.
 */
internal class NumberGroupingEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "numberGroupingEnabled", "getNumberGroupingEnabled()Z", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).numberGroupingEnabled
  }

  /**
   * The non-null Boolean cast makes a null value throw rather than reset the flag.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).numberGroupingEnabled = value as Boolean
  }
}
