package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to numberGroupingSeparator; both accessors cast the receiver to
 * DatabaseSettings.
 */
internal class NumberGroupingSeparatorReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "numberGroupingSeparator", "getNumberGroupingSeparator()Ljava/lang/String;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).numberGroupingSeparator
  }

  /**
   * Null is accepted and stored as is; any non-String value throws ClassCastException.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).numberGroupingSeparator = value as String?
  }
}
